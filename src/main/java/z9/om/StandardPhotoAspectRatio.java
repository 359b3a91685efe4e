package z9.om;

/**
 * The aspect ratios a cardholder photo can have.
 */
public enum StandardPhotoAspectRatio
{
    DEFAULT,
}
