/*
 * Tiered module block whose state carries a fill level from 0 to 4 and a formed flag. Using it
 * empty-handed opens the terminal menu, and sneak-using it with a storage component installs the
 * component; both work only once the block entity reports the module as formed. Placing a new
 * block schedules a one-tick delayed structure rebuild on the server. Removing it notifies the
 * block entity's static removal hook, and neighbour shape changes refresh its model data. Drops
 * ignore loot tables and give one item that carries the block entity's exported settings.
 */
package io.github.ralnovex.ae2modularcells.common.block;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.util.SettingsFrom;

import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.StorageComponents;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.menu.EnergyModuleTerminalMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class EnergyCellModuleBlock extends AEBaseEntityBlock<EnergyCellModuleBlockEntity>
        implements StructurePart {

    private final EnergyCellTier tier;

    /**
     * Fill levels 0 to 4 give five distinct states. The constructor sets only FORMED, so FILL
     * keeps the base default state's value.
     */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls on this block's states
        // would fail.
        builder.add(FILL, FORMED);
    }

    public EnergyCellModuleBlock(EnergyCellTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.registerDefaultState(this.defaultBlockState().setValue(FORMED, false));
    }

    public EnergyCellTier tier() {
        return tier;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An unformed module passes, so the click falls through to normal handling. A formed one
        // opens the menu on the server only, and sidedSuccess marks the click handled on both
        // sides.
        if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module) {
            if (!module.isFormed()) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                MenuOpener.open(EnergyModuleTerminalMenu.TYPE, player, MenuLocators.forBlockEntity(module));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Component installation needs a non-empty stack and the player sneaking; anything else
        // falls back to the default block interaction.
        if (stack.isEmpty() || !player.isSecondaryUseActive()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!(level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!module.isFormed() || !StorageComponents.isComponent(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success, and the actual install runs on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        EnergyCellModuleBlockEntity.InstallResult result = module.installComponent(stack);
        // A null result means the module found no place for the component: the player gets a
        // message, the stack is left untouched and the click passes on.
        if (result == null) {
            player.displayClientMessage(Component.translatable("msg.ae2modularcells.no_component_target"), true);
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Names are taken before the stacks may be emptied by shrink / inventory insertion
        Component insertedName = stack.getHoverName();
        // One item of the held stack is used up per install.
        stack.shrink(1);
        if (!result.replaced().isEmpty()) {
            Component replacedName = result.replaced().getHoverName();
            // The replaced component goes to the player's inventory, and whatever does not fit is
            // dropped at the player.
            if (!player.getInventory().add(result.replaced())) {
                player.drop(result.replaced(), false);
            }
            player.displayClientMessage(Component.translatable("msg.ae2modularcells.component_replaced",
                    insertedName, replacedName), true);
        } else {
            player.displayClientMessage(Component.translatable("msg.ae2modularcells.component_inserted",
                    insertedName), true);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction facing, BlockState facingState,
                                  LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module) {
            // Neighbour changes arrive here, so the model data is refreshed whenever an adjacent
            // block changes shape. The state itself is returned unchanged by super.
            module.requestModelDataUpdate();
        }
        return super.updateShape(state, facing, facingState, level, pos, facingPos);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // A state-only change on the same block, such as a FILL or FORMED update, is not a new
        // placement and must not start another rebuild.
        if (level.isClientSide() || oldState.is(state.getBlock())) {
            return;
        }
        // The rebuild waits one tick and then runs in tick below on the server.
        level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.tick(state, level, pos, random);
        EnergyCellModuleBlockEntity.rebuildAt(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real replacement by a different block counts as removal, so state changes of this
        // block don't tear the structure down. The hook runs before the base removal handling.
        if (!level.isClientSide() && !newState.is(state.getBlock())) {
            EnergyCellModuleBlockEntity.onModuleRemoved(level, pos, newState);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>(1);
        // A block with no item form drops nothing.
        if (this.asItem() == Items.AIR) {
            return drops;
        }
        ItemStack drop = new ItemStack(this.asItem());
        // BLOCK_STATE is added before building the context. The BLOCK_ENTITY parameter may be
        // absent, in which case a plain item drops without settings.
        LootParams lootContext = params.withParameter(LootContextParams.BLOCK_STATE, state)
                .create(LootContextParamSets.BLOCK);
        if (lootContext.getParamOrNull(LootContextParams.BLOCK_ENTITY) instanceof AEBaseBlockEntity be) {
            Object looter = lootContext.getParamOrNull(LootContextParams.THIS_ENTITY);
            // Only a player looter is passed on, so for other entities or no entity,
            // exportSettings receives null.
            Player playerLooter = looter instanceof Player ? (Player) looter : null;
            drop.applyComponents(be.exportSettings(SettingsFrom.DISMANTLE_ITEM, playerLooter));
        }
        drops.add(drop);
        return drops;
    }

    @Nullable
    public EnergyCellModuleBlockEntity moduleAt(BlockGetter level, BlockPos pos) {
        // Returns the typed block entity at that position, or null when there is none.
        return getBlockEntity(level, pos);
    }
}
