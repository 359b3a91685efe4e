package z9.brand.allegion;

import z9.obfuscation.Obfuscate;
import z9.om.dev.DevMod;

/**
 * A class holding exclusion data for each Allegion Brand Config.  Excludes
 * configuration fields from the configuration on a model-by-model basis.
 * (Text in parenthesis provide information as to what each acronym of the model stands for.)
 *
	1. SC  = S  , Offline Single Class, Panel Only (DPS)
	2. SCB = SB , Offline Single Class, Board w/ Redundant Serial Ports (DPS)
	3. MTB = MTB, Online Multi-Class, Board w/ Redundant Serial Ports and Regstrar Control Panel
	4. MTKB = MTKB, Online Multi-Class, Board w/ Redundant Serial Ports and Keypad
	5. RC  = R  , Offline Multi-Class, Panel Only, Registrar Control Panel (XE360) 
	6. XE360 = XE360, Offline Multi-Class, Panel Only, Registrar Control Panel (XE360)
	7. RMRU = RMRU, Remote Reader Unit with Maglock
	8. NDE = CDE, Non-delay egress model
	9. NDEB = CDE, Non-delay egress model with redundant serial ports
   10. LE  = LCDI or LEM, 
   11. LEB = LCDI or LEM with redundant serial ports
   12. LE  = CDI (RMLEB is its own dev-mod) 
   13. LEB = CDI with redundant serial ports
   14. CTE = CTE, Cable-Through Electric
 * 
 * @see AllegionEngageConfig for public listings
 * 
 */
public @Obfuscate class AllegionEngageConfigExclusions {
	/**
	 * Each flag is true when that configuration field is excluded for the dev mod. A new instance
	 * has every flag false, so nothing is excluded until forDevMod sets it.
	 */
	public boolean  		
							// parameter 11 (SYSTEM SETTINGS)
							type,									// 1.2.1
							relock,									// 1.2.2      
							
							// parameter 12 (CENTRAL)
							centralDecisionModeTimeout,				// 2.2.1
							credentialSectorNum,					// 2.2.3
							jaguarSectors,							// 3.3
							lockId,									// 3.4
							groupIds,								// 3.5

							// parameter 13 (DOOR)
							doorPropDelay,							// 4.4.1
							doorPropDelayEnable,					// 4.4.2
							adaDelay,								// 4.4.3
							firstManIn,								// 4.4.5
							dogOnNextExitEnable,					// 4.4.6
							batteryFailState,						// 4.4.7
							blinkInteriorLedWhenLocked, 			// 4.4.8
							privacyRapidBlink,						// 4.4.9
							ipbAuditEnable,							// 4.4.10

							// parameter 14 (AUDITING)
							dstEnable,								// 5.2.1
							dstStart,								// 5.2.2
							dstEnd,									// 5.2.3
							rtcTime,								// 5.3

							// parameter 15 (WiFi ALERT)
							wifiAlertEnable,						// 6.1
							wifiAlertSelection,						// 6.2

							// parameter 32 (Unrecognized tag) Gen3 pnl update only
							wifiDownloadRetryTimeInterval,
							wifiDownloadRetryCount,

							// parameter 18 (FIRMWARE)
							firmwareUrl,							// 9.1
							firmwareDownloadTime,					// 9.2
							firmwareImplementTime,					// 9.3

							// parameter 20 (DOOR POSITION)
							dpsAuditsEnable,

							// parameter 21 (BEEPER)
							beeperEnable,							// 11.1
							
							// parameter 22 (MISC)
							readerSensitivity,						// 12.1

							// parameter 23 (PROX CONFIGURATION)
							proxConfigHID,							// 13.1
							proxConfigGECASI,						// 13.2
							proxConfigGE4001,						// 13.3
							proxConfigGE4002,						// 13.4
							proxConfigAWID,							// 13.5

							// parameter 24 (SMART CONFIGURATION)
							uid14443, 								// 14.1
							mifare14443,							// 14.2
							mifarePlus14443,						// 14.3
							noc14443,								// 14.4
							iClass15693,   							// 15.1
							uid15693,   							// 15.2
							iClassUID40b,   						// 15.3

							// parameter 25 (FORMAT) (PIV & iCLASS Configuration)
							pivConfig,								// 16.1
							iClassFormat,							// 16.2
							iClassSecure,							// 16.3

							// parameter 26 (TRACK)
							magTrack1,   							// 17.1
							magTrack2,   							// 17.2
							magTrack3,   							// 17.3
							magLowPowerEnable,						// 17.4

							// parameter 27 (KEYPAD)
							backlightTimeout,
							keyboardOutputFormat,
							keypadFacilityCode,						// 18.1
							keypadBufferCache,						// 18.2
							keystrokeTimeout,
							pinLength,
							pinEnable,

							// parameter 28 (BLE BROADCAST)
							immediateRelockEnable,					// 19.1

							// parameter 29 (COMM TO COMM GW). 
							gatewayCommFailSafeMode,				// 20.1
							
							// parameter 31 (Unrecognized tag)
							invalidCardPresentedAudit;				// 22.1
	
	/**
	 * Builds all the exclusion data for a specific config
	 * @param devMod  the dev mod of the config; unknown dev mods get only the entries that are always excluded
	 */
	public static AllegionEngageConfigExclusions forDevMod(DevMod devMod) {
		// Starts with every field included. A dev mod that matches none of the checks below ends
		// up with only iClass15693 excluded.
		AllegionEngageConfigExclusions e = new AllegionEngageConfigExclusions();
 		// Flags to decide if certain status exists, to avoid using devMod constantly in the code below:
        FLAG_EXISTENCE: {
			
			// Each flag is true only when devMod is one of the constants listed for it. The flags
			// are compared with ==, and a null devMod leaves them all false.
			final boolean
				SC  = devMod == DevMod.DOOR_ALLEGION_ENGAGE_CONTROL 		 	||
					  devMod == DevMod.DOOR_ALLEGION_ENGAGE_CONTROL_FE410 		||
					  devMod == DevMod.DOOR_ALLEGION_ENGAGE_CONTROL_FE410B 		||
					  devMod == DevMod.DOOR_ALLEGION_ENGAGE_CONTROL_FE410BM,
				SCB = false,
				MTB = false,
				MTKB = false,
				RC  = false,
				XE360 = false,
		  		RMRU = devMod == DevMod.DOOR_ALLEGION_ENGAGE_RMRU,
			    NDE  = devMod == DevMod.DOOR_ALLEGION_ENGAGE_NDE 					||
				       devMod == DevMod.DOOR_ALLEGION_ENGAGE_NDE_NDE,
			    NDEB = devMod == DevMod.DOOR_ALLEGION_ENGAGE_NDE_NDEB,
			    LE   = devMod == DevMod.DOOR_ALLEGION_ENGAGE_LE      				||
				       devMod == DevMod.DOOR_ALLEGION_ENGAGE_LE_LEMS 				||
				       devMod == DevMod.DOOR_ALLEGION_ENGAGE_LE_LEMD,
				LEB  = devMod == DevMod.DOOR_ALLEGION_ENGAGE_LE_LEMB 			||
					   devMod == DevMod.DOOR_ALLEGION_ENGAGE_LE_LEBMB,
				CTE  = devMod == DevMod.DOOR_ALLEGION_ENGAGE_CTE;
			
			e.type = SC || RMRU;
			e.relock = RMRU;
					
			// This field is excluded for every model flag that can be true; only dev mods outside
			// these groups keep it.
			e.centralDecisionModeTimeout = SC || NDE || LE || RMRU || CTE || NDEB || LEB;
			e.credentialSectorNum = NDE || LE || SC || CTE || RMRU || NDEB || LEB;
			e.jaguarSectors = RMRU;
			e.lockId = RMRU;
			e.groupIds = RMRU;
	
			e.doorPropDelay        = SC;
			// CTE is the only listed model that keeps doorPropDelayEnable.
			e.doorPropDelayEnable  = NDE || SC || LE || RMRU || NDEB || LEB;
			e.adaDelay             = SC || RMRU;
			e.firstManIn           = SC || RMRU;
			// RMRU is the only listed model that keeps dogOnNextExitEnable.
			e.dogOnNextExitEnable  = NDE || SC || LE || CTE || NDEB || LEB;
			e.batteryFailState     = SC || RMRU || CTE;
			// Unlike most rows, NDEB does not follow NDE here. For example,
			// DOOR_ALLEGION_ENGAGE_NDE_NDEB sets only NDEB, so this flag stays false for it.
			e.blinkInteriorLedWhenLocked = NDE || SC || CTE;
			e.privacyRapidBlink    = NDE || SC || RMRU || CTE;
			e.ipbAuditEnable       = NDE || SC || LE   || RMRU || CTE || NDEB || LEB;
				
			// The chained assignment sets all four daylight-saving and clock fields to false. They
			// are never excluded, whatever the dev mod.
			e.dstEnable = e.dstStart = e.dstEnd = e.rtcTime = false;
			
			e.wifiAlertEnable = SC;
			e.wifiAlertSelection = SC;
			e.firmwareUrl = SC;
			e.firmwareDownloadTime = SC;
			e.firmwareImplementTime = SC;
			e.dpsAuditsEnable = SC;
			
			// The beeper setting is never excluded.
			e.beeperEnable = false;
			
			e.readerSensitivity = SC || RMRU || CTE; 
	
			e.proxConfigHID = SC || RMRU;
			e.proxConfigGECASI = SC || RMRU;
			e.proxConfigGE4001 = SC || RMRU;
			e.proxConfigGE4002 =  SC || RMRU; 
			e.proxConfigAWID = SC || RMRU;
	
			e.uid14443 = SC || RMRU;
			e.mifare14443 = SC || RMRU;
			e.mifarePlus14443 = SC || RMRU;
			e.noc14443 = SC || RMRU;
			
			// This is the entry the method's doc calls always excluded.
			e.iClass15693 = true;   // Always excluded, whatever the dev mod
			e.uid15693 = SC || RMRU; 
			e.iClassUID40b = SC || RMRU;
			
			e.pivConfig =  NDE || SC || LE || RMRU || CTE || NDEB || LEB; 
			e.iClassFormat = SC || RMRU;
			// Unlike pivConfig above, NDEB and LEB keep iClassSecure. The NDE_NDEB example gives
			// pivConfig true and iClassSecure false.
			e.iClassSecure = NDE || SC || LE || RMRU || CTE;  
			
			e.magTrack1 = NDE || SC || LE || RMRU || CTE || NDEB || LEB; 
			e.magTrack2 = NDE || SC || LE || RMRU || CTE || NDEB || LEB; 
			e.magTrack3 = NDE || SC || LE || RMRU || CTE || NDEB || LEB;  
			e.magLowPowerEnable  = NDE || SC || LE || RMRU || CTE || NDEB || LEB; 
			
			e.backlightTimeout = NDE || NDEB || SC || LE || LEB || RMRU || CTE; // && is Keypad reader
			e.keyboardOutputFormat = NDE || NDEB || SC || LE || LEB || RMRU || CTE; // && is Keypad reader
			e.keypadFacilityCode = NDE || NDEB || SC || LE || LEB || RMRU || CTE; // && is Keypad reader
			e.keypadBufferCache = NDE || SC || LE || RMRU || CTE || NDEB || LEB; // && is Keypad reader
			e.keystrokeTimeout = NDE || SC || LE || RMRU || CTE || NDEB || LEB; // && is Keypad reader
			e.pinLength = NDE || SC || LE || RMRU || CTE || NDEB || LEB; // && is Keypad reader
			e.pinEnable = NDE || SC || LE || RMRU || CTE || NDEB || LEB; // && is Keypad reader

			// CTE is the only listed model that keeps immediateRelockEnable.
			e.immediateRelockEnable = NDE || SC || LE || RMRU || NDEB || LEB; // && is maglock WITHOUT PPC.
			
			e.gatewayCommFailSafeMode = NDE || SC || LE || CTE || RMRU || NDEB || LEB;
			
			// Only RMRU excludes the invalid-card audit.
			e.invalidCardPresentedAudit = RMRU;
			
			// Each assignment depends only on the flags, so the order of these lines does not
			// change the result.
			e.wifiDownloadRetryTimeInterval = SC;
			e.wifiDownloadRetryCount = SC;
		}
		// Each call returns a new instance with public, mutable fields. Changes a caller makes to
		// it do not affect later calls.
		return e;
    }
	
}
