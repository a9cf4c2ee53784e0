// Stand-in for Minecraft's ServerLevel: the server-side world; runs scheduled block ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final RandomSource random = RandomSource.create(0L);
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickSequence;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Queues block.tick at pos for game time now + delay; a tick already queued for the same pos and block is kept instead. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.immutable();
        for (ScheduledTick queued : scheduledTicks) {
            if (queued.pos().equals(at) && queued.block() == block) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(at, block, gameTime + delay, tickSequence++));
    }

    /** One game tick: advances the game time, then runs the due block ticks (if the block is still there). */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick queued : scheduledTicks) {
            if (queued.time() <= gameTime) {
                due.add(queued);
            }
        }
        scheduledTicks.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::time).thenComparingLong(ScheduledTick::sequence));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(this, tick.pos(), random);
            }
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long sequence) {
    }
}
