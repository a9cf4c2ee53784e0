/*
 * Tests MultiblockScanner.scan on a test level built from energy monitors: which boxes form, which
 * corner and side the layout reports, and when the result is INDETERMINATE rather than NOT_FORMED.
 * box() fills a box only where there is air, so calling it again with a larger size adds just the
 * new shell. at() offsets a position. Each case is built at its own coordinates, so structures do
 * not touch.
 */
package io.github.ralnovex.ae2modularcells.common.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.logic.MultiblockScanner.Status;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class MultiblockScannerTest {
    private final TestGame game = TestGame.get();

    @Test
    void onlyASolidCubeOfSideThreeToSixteenForms() {
        // A 3×3×2 box is not a cube.
        assertEquals(Status.NOT_FORMED, scan(box(new BlockPos(0, 64, 0), 3, 3, 2)));
        BlockPos hollow = new BlockPos(10, 64, 0);
        // The centre position is passed to cube as the one to leave out, giving a 3×3×3 shell with
        // a hole.
        game.cube("energy_monitor", hollow, 3, at(hollow, 1, 1, 1));
        assertEquals(Status.NOT_FORMED, scan(hollow));
        // Side 2 is below the smallest allowed side of 3.
        assertEquals(Status.NOT_FORMED, scan(box(new BlockPos(20, 64, 0), 2, 2, 2)));

        BlockPos origin = new BlockPos(32, 64, 32);
        box(origin, 16, 16, 16);
        // Scanning from the far corner still reports the minimum corner as origin with side 16.
        MultiblockScanner.Result result = MultiblockScanner.scan(game.level, at(origin, 15, 15, 15));
        assertEquals(Status.FORMED, result.status());
        assertEquals(new MultiblockScanner.Layout(origin, 16), result.layout());
        // box only fills air, so this adds one outer layer and makes the same structure 17 wide,
        // one past the limit.
        box(origin, 17, 17, 17);
        assertEquals(Status.NOT_FORMED, scan(origin));
    }

    @Test
    void unloadedNeighboursAndPartsBeyondTheWindowAreNeverTakenForAir() {
        // A cube against a chunk border does not form while the next chunk is unloaded.
        BlockPos edge = new BlockPos(77, 64, 100);
        box(edge, 3, 3, 3);
        // The box covers x 77 to 79; x 80 is the first block of the next 16-wide chunk (80 = 5 ×
        // 16), which the scan must see to know the cube ends there.
        game.level.setLoaded(new BlockPos(80, 64, 100), false);
        assertEquals(Status.INDETERMINATE, scan(edge));
        game.level.setLoaded(new BlockPos(80, 64, 100), true);
        assertEquals(Status.FORMED, scan(edge));

        // A line of 18 parts reaches one block past the scan window: offset 17 is in the next chunk.
        BlockPos start = new BlockPos(1999, 64, 200);
        // The line runs x 1999 to 2016. It is not a cube, so it fails to form while everything is
        // loaded.
        box(start, 18, 1, 1);
        assertEquals(Status.NOT_FORMED, scan(start));
        game.level.setLoaded(at(start, 17, 0, 0), false);
        // With x 2016 (2016 = 126 × 16, a chunk start) unloaded, the same line gives
        // INDETERMINATE, because the unloaded block is not taken for air.
        assertEquals(Status.INDETERMINATE, scan(start));
    }

    private Status scan(BlockPos pos) {
        return MultiblockScanner.scan(game.level, pos).status();
    }

    /** Fills the empty positions of the box at origin with monitors; returns origin. */
    private BlockPos box(BlockPos origin, int sx, int sy, int sz) {
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    // Placing only into air keeps existing blocks and lets a second call extend an
                    // earlier box.
                    if (game.level.getBlockState(at(origin, x, y, z)).isAir()) {
                        game.place("energy_monitor", at(origin, x, y, z));
                    }
                }
            }
        }
        return origin;
    }

    /**
     * Offsets o by (x, y, z).
     */
    private static BlockPos at(BlockPos o, int x, int y, int z) {
        return new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
    }
}
