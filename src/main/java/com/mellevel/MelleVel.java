/*
 * Starts the bot plugin on top of Citizens and tears it down again. onEnable loads difficulty
 * settings from config, checks that Citizens is enabled, and registers the combat and lumberjack
 * traits. It then creates the BotManager, destroys leftover bot NPCs in the main Citizens
 * registry, and wires up the event listener and the "bot" command. Any early return leaves
 * botManager null, and getBotManager then returns null too.
 */
package com.mellevel;

import com.mellevel.bot.BotDifficulty;
import com.mellevel.bot.BotManager;
import com.mellevel.bot.LumberjackTrait;
import com.mellevel.combat.CombatTrait;
import com.mellevel.command.BotCommand;
import com.mellevel.listener.BotEventListener;

import org.bukkit.plugin.java.JavaPlugin;

public class MelleVel extends JavaPlugin {

    private BotManager botManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config only when none exists. Loading difficulties
        // comes first because BotDifficulty fields stay at 0 or false until loadFromConfig runs.
        saveDefaultConfig();
        BotDifficulty.loadFromConfig(getConfig());

        // getPlugin only shows that Citizens is loaded, so isPluginEnabled is also checked.
        // Disabling and returning leaves botManager null, which makes onDisable skip bot cleanup.
        if (getServer().getPluginManager().getPlugin("Citizens") == null || !getServer().getPluginManager().isPluginEnabled("Citizens")) {
            getLogger().severe("Citizens 2 plugin not found or not enabled! MelleVel requires Citizens to function.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        try {
            // The names given here are the keys Citizens stores these traits under. An exception
            // from either registration disables the plugin.
            net.citizensnpcs.api.CitizensAPI.getTraitFactory().registerTrait(net.citizensnpcs.api.trait.TraitInfo.create(CombatTrait.class)
                    .withName("combattrait"));
            getLogger().info("Successfully registered CombatTrait with Citizens.");

            net.citizensnpcs.api.CitizensAPI.getTraitFactory().registerTrait(net.citizensnpcs.api.trait.TraitInfo.create(LumberjackTrait.class)
                    .withName("lumberjacktrait"));
            getLogger().info("Successfully registered LumberjackTrait with Citizens.");
        } catch (Exception e) {
            getLogger().severe("Failed to register traits with Citizens: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.botManager = new BotManager(this);

        // Purge any bot NPCs still left in the main registry
        getLogger().info("Cleaning up orphaned bot NPCs...");
        // Matches are collected first and destroyed afterwards, so the registry is not changed
        // while it is being iterated.
        java.util.List<net.citizensnpcs.api.npc.NPC> toDestroy = new java.util.ArrayList<>();
        // Only the main registry is scanned; BotManager spawns its bots in its own anonymous
        // registry.
        for (net.citizensnpcs.api.npc.NPC npc : net.citizensnpcs.api.CitizensAPI.getNPCRegistry()) {
            if (npc.hasTrait(CombatTrait.class) || npc.hasTrait(LumberjackTrait.class)) {
                toDestroy.add(npc);
            }
        }
        for (net.citizensnpcs.api.npc.NPC npc : toDestroy) {
            getLogger().info("Removing orphaned bot NPC: " + npc.getName() + " (ID: " + npc.getId() + ")");
            npc.destroy();
        }

        getServer().getPluginManager().registerEvents(new BotEventListener(this), this);

        BotCommand botCmd = new BotCommand(this);
        // getCommand returns null when "bot" is not declared in plugin.yml, and then no executor
        // is set.
        if (getCommand("bot") != null) {
            getCommand("bot").setExecutor(botCmd);
            getCommand("bot").setTabCompleter(botCmd);
        }

        getLogger().info("MelleVel has been enabled!");
    }

    @Override
    public void onDisable() {
        // botManager is null when onEnable returned before creating it.
        if (botManager != null) {
            getLogger().info("Despawning all active bots...");
            botManager.removeAllBots();
        }
        getLogger().info("MelleVel has been disabled!");
    }

    public BotManager getBotManager() {
        return botManager;
    }
}
