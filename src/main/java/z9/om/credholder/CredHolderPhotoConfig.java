/*
 * Embeddable value whose aspect ratio is stored in the owning entity's table.
 */
package z9.om.credholder;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import z9.om.StandardPhotoAspectRatio;

/**
 * How cardholder photos are taken and shown.
 */
@Embeddable
public class CredHolderPhotoConfig
{
    private StandardPhotoAspectRatio aspectRatio;

    /**
     * Stored by constant name, so renaming a constant breaks rows already saved.
     */
    @Enumerated(EnumType.STRING)
    public StandardPhotoAspectRatio getAspectRatio()
    {
        return aspectRatio;
    }

    public void setAspectRatio(StandardPhotoAspectRatio aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }
}
