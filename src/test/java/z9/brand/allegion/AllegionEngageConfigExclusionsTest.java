/*
 * Checks which of eleven exclusion flags AllegionEngageConfigExclusions.forDevMod sets for each
 * listed DevMod and for null. Each expected set is written as a bit string in the order the
 * Javadoc gives.
 */
package z9.brand.allegion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import z9.om.dev.DevMod;

class AllegionEngageConfigExclusionsTest {
    /**
     * Flags, in order: type, relock, doorPropDelay, doorPropDelayEnable, dogOnNextExitEnable,
     * batteryFailState, blinkInteriorLedWhenLocked, iClassSecure, immediateRelockEnable,
     * pivConfig, iClass15693.
     */
    @ParameterizedTest
    @CsvSource({
        "DOOR_ALLEGION_ENGAGE_CONTROL_FE410, 10111111111",
        "DOOR_ALLEGION_ENGAGE_RMRU,          11010101111",
        "DOOR_ALLEGION_ENGAGE_NDE_NDE,       00011011111",
        "DOOR_ALLEGION_ENGAGE_NDE_NDEB,      00011000111",
        "DOOR_ALLEGION_ENGAGE_LE_LEMD,       00011001111",
        "DOOR_ALLEGION_ENGAGE_LE_LEBMB,      00011000111",
        "DOOR_ALLEGION_ENGAGE_CTE,           00001111011",
        ",                                   00000000001",
    })
    void forDevModExcludesByModelGroup(DevMod devMod, String expected) {
        // An empty first CSV column reaches the test as a null devMod, so the last row expects
        // only iClass15693 to be excluded.
        AllegionEngageConfigExclusions e = AllegionEngageConfigExclusions.forDevMod(devMod);
        // This order must match the Javadoc and the expected strings. For example, RMRU
        // 11010101111 expects type, relock, doorPropDelayEnable, batteryFailState, iClassSecure,
        // immediateRelockEnable, pivConfig and iClass15693.
        boolean[] flags = { e.type, e.relock, e.doorPropDelay, e.doorPropDelayEnable, e.dogOnNextExitEnable,
                e.batteryFailState, e.blinkInteriorLedWhenLocked, e.iClassSecure, e.immediateRelockEnable,
                e.pivConfig, e.iClass15693 };
        StringBuilder actual = new StringBuilder();
        for (boolean f : flags) {
            actual.append(f ? '1' : '0');
        }
        // Comparing whole strings shows every wrong flag at once in the failure message.
        assertEquals(expected, actual.toString());
    }
}
