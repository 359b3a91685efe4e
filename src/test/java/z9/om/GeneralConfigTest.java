/*
 * Checks GeneralConfig three ways. The default instance has the default photo aspect ratio and no
 * unid yet. JAXB marshals it as a GeneralConfig element whose namespace matches the pattern.
 * Saving it through Hibernate assigns a unid and stores the ratio in the
 * credHolderPhotoAspectRatio column.
 */
package z9.om;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import jakarta.xml.bind.JAXBContext;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import z9.daemon.TestSettings;
import z9.daemon.Z9DaemonGlobals;

class GeneralConfigTest {
    @Test
    void createDefaultHasDefaultAspectRatioAndNoUnid() {
        GeneralConfig config = GeneralConfig.createDefault();
        assertEquals(StandardPhotoAspectRatio.DEFAULT, config.getCredHolderPhotoConfig().getAspectRatio());
        assertNull(config.getUnid());
    }

    @Test
    void marshalsToGeneralConfigElement() throws Exception {
        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(GeneralConfig.class).createMarshaller().marshal(GeneralConfig.createDefault(), xml);
        // The pattern allows any namespace prefix and other attributes before the xmlns
        // declaration, and (?s) lets .* cross line breaks in formatted output.
        assertTrue(xml.toString().matches("(?s).*<(\\w+:)?GeneralConfig [^>]*xmlns(:\\w+)?=\"z9security.com\".*"), xml.toString());
    }

    @Test
    void savedWithAspectRatioColumn() throws Exception {
        Z9DaemonGlobals daemonGlobals = new Z9DaemonGlobals(TestSettings.load());
        try (Session session = daemonGlobals.sessionFactory.openSession()) {
            GeneralConfig config = GeneralConfig.createDefault();
            session.beginTransaction();
            session.save(config);
            session.getTransaction().commit();
            assertNotNull(config.getUnid());
            Object column = session.createNativeQuery(
                    "select credHolderPhotoAspectRatio from GeneralConfig where unid = :unid")
                    .setParameter("unid", config.getUnid()).getSingleResult();
            // The column holds the enum constant's name as text, not its ordinal.
            assertEquals("DEFAULT", column);
        } finally {
            daemonGlobals.sessionFactory.close();
        }
    }
}
