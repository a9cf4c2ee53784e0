package io.github.ralnovex.ae2modularcells;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.StandInHost;

/** Boots the host once per test JVM in a fresh game directory and plays a player in its world. */
public final class TestGame {
    public final StandInHost host;
    public final ServerLevel level;
    public final Player player;

    private static TestGame instance;

    private TestGame(Class<?>... addonMods) {
        try {
            System.setProperty("standin.gameDir", Files.createTempDirectory("ae2modularcells-game").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host = StandInHost.boot(addonMods);
        level = host.server.overworld();
        player = new Player(level, "tester");
    }

    /** Boots once; the first call's addon mods (test classes of other mods) are constructed too. */
    public static synchronized TestGame get(Class<?>... addonMods) {
        if (instance == null) {
            instance = new TestGame(addonMods);
        }
        return instance;
    }

    public static Path gameDir() {
        return Path.of(System.getProperty("standin.gameDir"));
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.get(id.contains(":") ? ResourceLocation.tryParse(id) : AE2ModularCells.makeId(id));
    }

    /** The player places the item's block at pos, as a right click with it would. */
    public void place(String itemId, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(itemId)));
        if (!player.placeBlock(pos)) {
            throw new IllegalStateException("could not place " + itemId + " at " + pos);
        }
    }

    /** Fills the cube of the given side at origin with the block, leaving the given positions out. */
    public void cube(String itemId, BlockPos origin, int side, BlockPos... skip) {
        java.util.Set<BlockPos> skipped = java.util.Set.of(skip);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                for (int z = 0; z < side; z++) {
                    BlockPos pos = new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    if (!skipped.contains(pos)) {
                        place(itemId, pos);
                    }
                }
            }
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tick();
        }
    }
}
