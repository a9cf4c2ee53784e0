/*
 * Decides whether the connected group of StructurePart blocks around a start position forms a
 * solid cube of an allowed side length. scan runs a breadth-first flood fill over face neighbours,
 * limited to a window of ±16 blocks around the start. It tracks offsets packed into ints, a
 * visited bitset and a running bounding box. It then checks that the box is cubic, that the side
 * is valid, and that the block count equals side³. Any unloaded position it needs yields
 * INDETERMINATE instead of a verdict. The bitset and queue are shared static buffers, so scan
 * calls must not overlap.
 */
package io.github.ralnovex.ae2modularcells.common.logic;

import io.github.ralnovex.ae2modularcells.common.ModularCellConstants;
import io.github.ralnovex.ae2modularcells.common.block.StructurePart;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 连通 flood fill + 立方体校验。
 *
 * <p>邻居未加载 → 明确返回"不确定"，绝不把未知当空气参与结构。
 */
public final class MultiblockScanner {

    public enum Status {
        /** 成立：连通结构是边长合法的实心立方体。 */
        FORMED,
        /** 不实心/不立方/边长越界/连通块过多。 */
        NOT_FORMED,
        /** 存在未加载区块——拒绝拿未知判结构。 */
        INDETERMINATE
    }

    /** 判定结果；formed 时携带整理后的布局。 */
    public record Result(Status status, @Nullable Layout layout, String detail) {

        /**
         * The detail string records the side and the world-space minimum corner.
         */
        public static Result formed(Layout layout) {
            return new Result(Status.FORMED, layout, "成立 " + layout.side() + "³ @ " + layout.origin());
        }

        public static Result notFormed(String detail) {
            return new Result(Status.NOT_FORMED, null, detail);
        }

        public static Result indeterminate(String detail) {
            return new Result(Status.INDETERMINATE, null, detail);
        }

        public boolean isFormed() {
            return status == Status.FORMED;
        }

        public @Nullable Layout layout() {
            return layout;
        }
    }

    /** 成立布局：包围盒角（世界坐标最小角）+ 边长。模块 index 按 y,z,x 次序。 */
    public record Layout(BlockPos origin, int side) {

        /**
         * A null origin is rejected at construction, so modulePos can always dereference it.
         */
        public Layout {
            Objects.requireNonNull(origin, "origin");
        }

        /** 模块总数 = side³。 */
        public int moduleCount() {
            return side * side * side;
        }

        /** index → 包围盒内相对坐标（y*side*side + z*side + x）。 */
        public void modulePos(int index, BlockPos.MutableBlockPos cursor) {
            // Example with side 3 and index 14: dy = 14 / 9 = 1, rest = 5, dz = 5 / 3 = 1, dx = 5
            // % 3 = 2, giving origin + (2, 1, 1).
            int dy = index / (side * side);
            int rest = index % (side * side);
            int dz = rest / side;
            int dx = rest % side;
            cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
        }
    }

    /** 从起点沿各轴最多搜索的偏移。 */
    private static final int REACH = 16;
    /**
     * The window covers offsets −16..16, which is 33 cells per axis and 33³ = 35937 cells in all.
     */
    private static final int SPAN = REACH * 2 + 1;
    private static final int CELLS = SPAN * SPAN * SPAN;
    /** 连通块数上限。 */
    private static final int MAX_COMPONENT = ModularCellConstants.MAX_BLOCKS;

    private static final Direction[] DIRECTIONS = Direction.values();

    /** 复用的扫描缓冲，免去每次扫描的分配。 */
    private static final long[] VISITED = new long[(CELLS + 63) / 64];
    /**
     * One queue entry per window cell is enough, because a cell is marked visited when it is
     * enqueued and so is never queued twice.
     */
    private static final int[] QUEUE = new int[CELLS];

    private MultiblockScanner() {
    }

    /** 判断一个方块是否为结构件（{@link StructurePart}）。 */
    public static boolean isStructurePart(@Nullable BlockState state) {
        // A null state counts as not a structure part.
        return state != null && state.getBlock() instanceof StructurePart;
    }

    /**
     * 从起点 flood fill 整个连通结构，并校验成立条件。
     *
     * @param level    世界（取相邻方块状态 + 加载判定）
     * @param start    扫描起点（必须是结构件）
     */
    public static Result scan(Level level, BlockPos start) {
        // Non-structure starts stop here, before the shared buffers are touched.
        if (!isStructurePart(level.getBlockState(start))) {
            return Result.notFormed("起点不是结构件：" + level.getBlockState(start).getBlock());
        }

        // 起点偏移 = (0,0,0)；坐标压缩进 int 编码（每轴 6 bit 偏移）省中间对象。
        long[] visited = VISITED;
        int[] queue = QUEUE;
        // The shared bitset still holds the previous scan's marks, so it must be cleared first.
        Arrays.fill(visited, 0L);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // The bounding box starts at the start offset (0,0,0) and only grows as parts are
        // enqueued.
        int minX = 0, minY = 0, minZ = 0, maxX = 0, maxY = 0, maxZ = 0;
        int head = 0;
        int tail = 0;
        int count = 0;
        queue[tail++] = pack(0, 0, 0);
        // The start is marked visited up front so that its neighbours cannot enqueue it again.
        markVisited(visited, 0, 0, 0);

        while (head < tail) {
            int packed = queue[head++];
            // 出队时计数。
            if (++count > MAX_COMPONENT) {
                // Exceeding MAX_BLOCKS stops the scan at once, before any cube checks.
                return Result.notFormed("连通块已超过 " + MAX_COMPONENT + " 块上限");
            }
            int dx = unpack(packed, 0);
            int dy = unpack(packed, 1);
            int dz = unpack(packed, 2);

            for (Direction direction : DIRECTIONS) {
                int nx = dx + direction.getStepX();
                int ny = dy + direction.getStepY();
                int nz = dz + direction.getStepZ();
                // Neighbours outside the window are never enqueued. A loaded non-part there is
                // simply ignored, but a structure part there means the structure reaches past the
                // window.
                if (Math.abs(nx) > REACH || Math.abs(ny) > REACH || Math.abs(nz) > REACH) {
                    // 越界：窗口外若仍有结构件 = 边长超限。
                    cursor.set(start.getX() + nx, start.getY() + ny, start.getZ() + nz);
                    if (!level.isLoaded(cursor)) {
                        return Result.indeterminate("越界方向有未加载区块：偏移 (" + nx + "," + ny + "," + nz + ")");
                    }
                    if (isStructurePart(level.getBlockState(cursor))) {
                        return Result.notFormed("边长超出上限：偏移 (" + nx + "," + ny + "," + nz + ") 处还有结构件");
                    }
                    continue;
                }
                // Checking the bitset first avoids reading the world again for cells already
                // queued.
                if (isVisited(visited, nx, ny, nz)) {
                    continue;
                }
                cursor.set(start.getX() + nx, start.getY() + ny, start.getZ() + nz);
                // An unloaded neighbour inside the window aborts the whole scan rather than being
                // treated as air.
                if (!level.isLoaded(cursor)) {
                    return Result.indeterminate("相邻区块未加载：偏移 (" + nx + "," + ny + "," + nz + ")");
                }
                if (isStructurePart(level.getBlockState(cursor))) {
                    if (tail >= queue.length) {
                        // 正常不可达：队列容量覆盖整个搜索窗口。
                        throw new IllegalStateException("结构检测的队列溢出：上界判定与队列容量不一致");
                    }
                    // Marking the cell when it is enqueued, not when it is dequeued, keeps
                    // duplicates out of the queue.
                    markVisited(visited, nx, ny, nz);
                    queue[tail++] = pack(nx, ny, nz);
                    if (nx < minX) minX = nx;
                    if (ny < minY) minY = ny;
                    if (nz < minZ) minZ = nz;
                    if (nx > maxX) maxX = nx;
                    if (ny > maxY) maxY = ny;
                    if (nz > maxZ) maxZ = nz;
                }
            }
        }

        // Sides come from the extreme offsets, e.g. minX −1 and maxX 1 give 3.
        int sideX = maxX - minX + 1;
        int sideY = maxY - minY + 1;
        int sideZ = maxZ - minZ + 1;
        if (sideX != sideY || sideY != sideZ) {
            return Result.notFormed("包围盒不是立方体：" + sideX + "×" + sideY + "×" + sideZ + "，连通 " + count + " 块");
        }
        int side = sideX;
        if (!ModularCellConstants.isValidSide(side)) {
            return Result.notFormed("边长不合法：" + side);
        }
        // 连通块数等于包围盒体积即实心立方体。
        if (count != side * side * side) {
            return Result.notFormed("不实心：连通 " + count + " 块，而 " + side + "³ = " + side * side * side);
        }

        // The origin is the start shifted by the minimum offsets, i.e. the box's lowest corner in
        // world space, which Layout.modulePos counts from.
        BlockPos origin = new BlockPos(start.getX() + minX, start.getY() + minY, start.getZ() + minZ);
        return Result.formed(new Layout(origin, side));
    }

    /** dx/dy/dz ∈ [-16, 16] 压进一个 int：每轴 6 bit（偏移 +16 存）。 */
    private static int pack(int dx, int dy, int dz) {
        // Adding 16 maps −16..16 to 0..32, which fits in 6 bits. For example, (1, −2, 0) → 17 | 14
        // << 6 | 16 << 12.
        return (dx + REACH) | ((dy + REACH) << 6) | ((dz + REACH) << 12);
    }

    private static int unpack(int packed, int axis) {
        // Shifts the axis field down, masks 6 bits with 0x3F, then removes the +16 bias.
        return ((packed >> (axis * 6)) & 0x3F) - REACH;
    }

    private static boolean isVisited(long[] visited, int dx, int dy, int dz) {
        int index = cellIndex(dx, dy, dz);
        // index >> 6 picks the long word and index & 63 picks the bit inside it.
        return (visited[index >> 6] & (1L << (index & 63))) != 0L;
    }

    private static void markVisited(long[] visited, int dx, int dy, int dz) {
        int index = cellIndex(dx, dy, dz);
        visited[index >> 6] |= 1L << (index & 63);
    }

    private static int cellIndex(int dx, int dy, int dz) {
        // x varies fastest, then y, then z. (−16, −16, −16) → 0 and (16, 16, 16) → 32 + 32·33 +
        // 32·1089 = 35936, the last cell.
        return (dx + REACH) + (dy + REACH) * SPAN + (dz + REACH) * SPAN * SPAN;
    }
}
