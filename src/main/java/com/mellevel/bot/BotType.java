/*
 * Bot kinds; BotManager gives LUMBERJACK a LumberjackTrait and every other kind a CombatTrait.
 */
package com.mellevel.bot;

public enum BotType {
    COMBAT,
    LUMBERJACK
}
