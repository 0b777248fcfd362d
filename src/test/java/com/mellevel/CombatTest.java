/*
 * Exercises the combat bot's behaviour by placing a target player around a freshly spawned combat
 * bot and advancing server ticks until an effect appears. Each world comes from arena: the op
 * owner spawns the bot where he stands, at X 0.5, then watches from 30 blocks away in creative, so
 * the plain player is the only survival target. Assertions read the printed damage and sound
 * lines, world blocks, entity health and velocity, and the CombatEngine state reached through the
 * NPC's CombatTrait. tickUntil fails once its tick limit passes, so every limit is an upper bound
 * on how long the behaviour may take.
 */
package com.mellevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellevel.combat.CombatEngine;
import com.mellevel.combat.CombatTrait;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {

    @TempDir
    Path folder;

    /** Alex owns the bot and watches in creative far away; Steve is the target. */
    private Console arena(String config) throws Exception {
        Console console = new Console(folder, true, config);
        // The owner is creative and 30 blocks off, so he is never attacked, which
        // chasesAndHitsTheNearestPlayer also checks through his unchanged 20 health.
        console.run("join Alex op", "join Steve", "gamemode Alex creative", "Alex /bot spawn combat Guard", "tp Alex 0.5 0 30.5");
        return console;
    }

    private CombatEngine engine(Console console) {
        return console.npc(0).getTraitNullable(CombatTrait.class).getCombatEngine();
    }

    private double distanceToSteve(Console console) {
        // The distance in blocks is the square root of the squared distance the Location gives.
        return Math.sqrt(console.body(0).getLocation().distanceSquared(console.player("Steve").getLocation()));
    }

    /**
     * Counts planks in a box from x -2 to 6, y 0 to 4, z -2 to 2, which holds the spot below a
     * target on the column at x 4; 9 × 5 × 5 = 225 blocks are checked.
     */
    private int planks(Console console) {
        int planks = 0;
        for (int x = -2; x <= 6; x++) {
            for (int y = 0; y <= 4; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (console.host.getServer().world.getType(x, y, z) == Material.OAK_PLANKS) planks++;
                }
            }
        }
        return planks;
    }

    @Test
    void chasesAndHitsTheNearestPlayer() throws Exception {
        Console console = arena(null);
        console.run("tp Steve 8.5 0 0.5");
        String out = console.tickUntil(() -> console.player("Steve").getHealth() < 20, 600);
        assertTrue(out.contains(" damage from Guard, health "), out);
        assertTrue(out.contains("[sound] ENTITY_PLAYER_ATTACK_"), out);
        // Under 4 blocks away when the first hit lands, so it was a melee hit rather than a shot.
        assertTrue(distanceToSteve(console) < 4);
        assertEquals(20, console.player("Alex").getHealth());
    }

    @Test
    void targetsOnlyValidPlayersInRange() throws Exception {
        Console console = arena(null);
        // The plain player is creative and the third stands 49 blocks off, so after 60 ticks the
        // bot has no target and has not moved from X 0.5.
        console.run("join Herobrine", "tp Herobrine 49.5 0 0.5", "gamemode Steve creative", "tp Steve 3.5 0 0.5", "tick 60");
        assertFalse(console.npc(0).getNavigator().isNavigating());
        assertEquals(0.5, console.body(0).getLocation().getX());

        // At 40 blocks the third player becomes the target, so the search range lies between 40
        // and 49 blocks.
        console.run("tp Herobrine 40.5 0 0.5", "tick");
        assertEquals(console.player("Herobrine"), console.npc(0).getNavigator().getEntityTarget().getTarget());
        // Once the nearer player turns survival the bot switches to him and the farther one is
        // never hit.
        console.run("gamemode Steve survival");
        console.tickUntil(() -> console.player("Steve").getHealth() < 20, 600);
        assertEquals(20, console.player("Herobrine").getHealth());

        // A second bot spawns next to the first and the last target turns spectator: over 200
        // ticks no one loses health, so bots target neither spectators nor each other.
        console.run("quit Herobrine", "tp Alex 1.5 0 0.5", "Alex /bot spawn combat Other", "tp Alex 0.5 0 30.5", "gamemode Steve spectator");
        double health = console.player("Steve").getHealth();
        console.run("tick 200");
        assertEquals(health, console.player("Steve").getHealth());
        assertEquals(20, console.body(0).getHealth());
        assertEquals(20, console.body(1).getHealth());
    }

    @Test
    void shootsCountedArrowsAtATargetStandingHigher() throws Exception {
        // With pillaring and breaking turned off, arrows are the only way to reach a raised
        // target.
        Console console = arena("bot:\n  allow-pillaring: false\n  allow-breaking: false\n");
        console.run("setblock 12 0 0 STONE", "setblock 12 1 0 STONE", "setblock 12 2 0 STONE", "tp Steve 12.5 3 0.5");
        String out = console.tickUntil(() -> console.profile(0).getArrowCount() < 16, 300);
        assertTrue(out.contains("[sound] ENTITY_ARROW_SHOOT"), out);
        // One shot takes the count from 16 to 15, and the list shows the same number.
        assertTrue(console.run("Alex /bot list").contains("Arrows: 15/16"));
    }

    @Test
    void fleesBelowItsHealthThreshold() throws Exception {
        Console console = arena(null);
        console.run("tp Steve 3.5 0 0.5", "tick");
        // Waits for the shield to drop so the hits below land in full.
        console.tickUntil(() -> !engine(console).isShieldRaised(), 400);
        // 14 damage leaves 6 of 20 health, 30%, above the medium flee threshold of 0.25, so the
        // bot keeps fighting.
        console.run("hit Alex 0 14", "tick");
        assertFalse(engine(console).isFleeing());
        // One more point leaves 5 of 20, exactly 25%, and the bot flees, so health equal to the
        // threshold already counts as low.
        console.run("hit Alex 0 1", "tick 60");
        assertTrue(engine(console).isFleeing());
        assertTrue(distanceToSteve(console) > 10, "distance " + distanceToSteve(console));

        console.run("gamemode Steve creative", "tick 5");
        // Without a threat the bot stops sprinting within 5 ticks.
        assertFalse(console.body(0).isSprinting());
        Location start = console.body(0).getLocation();
        console.run("tp Alex " + start.getX() + " 0 " + (start.getZ() + 12), "Alex /bot follow 0", "tick 10");
        // Following an owner 12 blocks away, the bot covers 2 blocks in 10 ticks, about 0.2 blocks
        // a tick, a walking pace.
        assertEquals(2.0, Math.sqrt(start.distanceSquared(console.body(0).getLocation())), 0.1);
    }

    @Test
    void shieldBlocksFrontHitsAnAxeBreaksItAndOtherHitsKnockBack() throws Exception {
        Console console = arena(null);
        console.run("tp Steve 2.5 0 0.5");
        console.tickUntil(() -> engine(console).isShieldRaised(), 600);
        // A front hit on the raised shield only plays the block sound; health stays at 20.
        String out = console.run("hit Steve 0 5");
        assertTrue(out.contains("[sound] ITEM_SHIELD_BLOCK"), out);
        assertEquals(20, console.body(0).getHealth());

        console.tickUntil(() -> engine(console).isShieldRaised(), 600);
        // A hit from an axe breaks the shield instead, still without damage, and leaves it
        // lowered.
        out = console.run("hold Steve IRON_AXE", "hit Steve 0 5");
        assertTrue(out.contains("[sound] ITEM_SHIELD_BREAK"), out);
        assertEquals(20, console.body(0).getHealth());
        assertFalse(engine(console).isShieldRaised());

        console.tickUntil(() -> engine(console).isShieldRaised(), 600);
        Location bot = console.body(0).getLocation();
        // One block behind the bot: its facing flattened to the horizontal, normalised and
        // reversed.
        Location behind = bot.clone().add(bot.getDirection().setY(0).normalize().multiply(-1));
        console.run("tp Alex " + behind.getX() + " " + behind.getY() + " " + behind.getZ(), "hit Alex 0 5");
        // A hit from behind passes the shield, 20 - 5 = 15.
        assertEquals(15, console.body(0).getHealth());
        Player body = console.body(0);
        // The knockback lifts the bot by more than 0.3 and points away from the attacker, shown by
        // a positive dot product with the vector from attacker to bot.
        assertTrue(body.getVelocity().getY() > 0.3 && body.getVelocity().dot(bot.toVector().subtract(behind.toVector())) > 0);
        // Navigation pauses during knockback and resumes within 6 ticks.
        assertTrue(console.npc(0).getNavigator().isPaused());
        console.run("tick 6");
        assertFalse(console.npc(0).getNavigator().isPaused());

        console.tickUntil(() -> engine(console).isShieldRaised(), 600);
        // With no target left the raised shield is put down, so no item is in use.
        console.run("gamemode Steve creative", "tick");
        assertNull(console.body(0).getActiveItem());
    }

    @Test
    void aKilledBotDropsNothingItsOwnerIsToldAndItIsRemoved() throws Exception {
        // The difficulty value is upper case here, which config also accepts; the easy bot dies
        // from one 25-point hit.
        Console console = arena("bot:\n  default-difficulty: EASY\n");
        String out = console.run("hit Steve 0 25");
        assertTrue(out.contains("[Alex] Your bot Guard was killed!"), out);
        // A killed bot drops no items, so no drop lines are printed.
        assertFalse(out.contains("[drop]"), out);
        console.run("tick 2");
        // The NPC is gone from the registry within 2 ticks of the death.
        assertNull(console.npc(0));
        assertEquals("[Alex] You have no active bots.\n", console.run("Alex /bot list"));
    }

    @Test
    void pillarsUpToATargetAboveOnlyWhenAllowed() throws Exception {
        Console console = arena(null);
        // A three-block stone column at x 4 puts the target at y 3, out of reach, so the bot must
        // pillar with oak planks.
        console.run("setblock 4 0 0 STONE", "setblock 4 1 0 STONE", "setblock 4 2 0 STONE", "tp Steve 4.5 3 0.5");
        assertTrue(console.tickUntil(() -> planks(console) > 0, 600).contains("[sound] BLOCK_WOOD_PLACE"));

        Console refused = new Console(folder.resolve("refused"), true, "bot:\n  allow-pillaring: false\n");
        // The column and target are set up before the bot exists; the owner moves to the origin
        // first so the bot spawns there.
        refused.run("join Steve", "setblock 4 0 0 STONE", "setblock 4 1 0 STONE", "setblock 4 2 0 STONE", "tp Steve 4.5 3 0.5");
        refused.run("join Alex", "gamemode Alex creative", "tp Alex 0.5 0 0.5", "Alex /bot spawn combat Guard", "tp Alex 0.5 0 30.5");
        refused.run("tick 300");
        assertEquals(0, planks(refused));
    }

    @Test
    void breaksThroughAWallOnlyWhenAllowed() throws Exception {
        Console console = arena(null);
        console.run("setblock 3 0 0 STONE", "setblock 3 1 0 STONE", "setblock 3 2 0 STONE", "tp Steve 6.5 0 0.5");
        // A three-high wall at x 3 stands between bot and target; the test waits until its middle
        // block is broken.
        console.tickUntil(() -> console.host.getServer().world.getType(3, 1, 0) == Material.AIR, 400);
        String out = console.run("tick 200");
        // Once through, the bot reaches and hurts the target within 200 more ticks.
        assertTrue(console.player("Steve").getHealth() < 20, out);

        Console refused = new Console(folder.resolve("refused"), true, "bot:\n  allow-breaking: false\n");
        refused.run("join Alex", "join Steve", "gamemode Alex creative", "Alex /bot spawn combat Guard", "tp Alex 0.5 0 30.5");
        refused.run("setblock 3 0 0 STONE", "setblock 3 1 0 STONE", "setblock 3 2 0 STONE", "tp Steve 6.5 0 0.5", "tick 300");
        // With breaking off the wall stays whole and the target is left unharmed after 300 ticks.
        assertEquals(Material.STONE, refused.host.getServer().world.getType(3, 1, 0));
        assertEquals(20, refused.player("Steve").getHealth());
    }
}
