/*
 * Serves as the Forge entry point for the mod with ID mccustomraids. The constructor runs when
 * Forge loads the mod: it migrates a legacy common config, registers the common config spec and
 * adds a common-setup listener to the mod event bus. That listener only writes log lines, so all
 * real setup in this class happens in the constructor.
 */
package com.example.customraids;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.LegacyConfigMigration;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("mccustomraids")
public class CustomRaidsMod {
    // Mod metadata
    public static final String MOD_ID = "mccustomraids";
    public static final String MOD_VERSION = "2.5.0";
    public static final String MOD_RELEASE = "v2.5.0-forge-1.20.1";
    /**
     * Appears only in the setup log message; registerConfig receives just the spec, not this name.
     */
    private static final String COMMON_CONFIG_NAME = "mccustomraids-common.toml";
    
    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Mod constructor - called when the mod is loaded by Forge
     */
    public CustomRaidsMod() {
        // Get the mod bus for Forge event registration
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Runs before registerConfig so that migration of the legacy file is finished before the
        // common spec is handed to Forge.
        LegacyConfigMigration.migrateCommonConfig(MOD_ID);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CustomRaidConfig.COMMON_SPEC);
        
        // Register common setup with the mod event bus
        modEventBus.addListener(this::commonSetup);
        
        // Log mod initialization
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids {} ({}) initializing...", MOD_VERSION, MOD_RELEASE);
        LOGGER.info("=".repeat(50));
    }
    
    /**
     * Common setup event - called during Forge initialization
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids Integration loaded successfully!");
        LOGGER.info("Custom raid types are active for MineColonies settlements.");
        LOGGER.info("Configuration: {}", COMMON_CONFIG_NAME);
        LOGGER.info("=".repeat(50));
    }
}
