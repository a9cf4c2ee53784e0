// Stand-in for the game and NeoForge's mod loader: boots the mod as FML does and plays an integrated client+server.
package standin;

import appeng.integration.modules.igtooltip.TooltipProviders;
import dev.latvian.mods.kubejs.KubeJS;
import net.mezzdev.config.api.Configs;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.Jade;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Finds the mods' classes on the class path, constructs them on one mod bus, fires the registry,
 * capability and client registration events, then starts the server. {@link #boot()} runs once per
 * JVM, as the game starts once; tests and tries call it and then play through {@link #server}.
 */
public final class StandInHost {
    private static StandInHost instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();
    public final MinecraftServer server;
    /** The baked model map the host posted in ModelEvent.ModifyBakingResult, as the mods left it. */
    public final Map<ModelResourceLocation, BakedModel> bakedModels;

    /**
     * Boots once per JVM. The mods are the {@code @Mod} classes of every class path root that holds
     * {@code META-INF/neoforge.mods.toml}, plus {@code addonMods}: mods a run adds from elsewhere,
     * as a development run names its extra mod sources.
     */
    public static synchronized StandInHost boot(Class<?>... addonMods) {
        if (instance == null) {
            instance = new StandInHost(List.of(addonMods));
        }
        return instance;
    }

    private StandInHost(List<Class<?>> addonMods) {
        List<Class<?>> classes = scanClassPath();
        classes.addAll(addonMods);
        List<Class<?>> modClasses = new ArrayList<>();
        Set<String> modIds = new LinkedHashSet<>(List.of("minecraft", "neoforge", "jade", "kubejs"));
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                modClasses.add(c);
                modIds.add(mod.value());
            }
        }
        ModList.setLoadedMods(modIds);
        // The mod everyone depends on first, common entry points before client ones.
        modClasses.sort(Comparator.<Class<?>, Boolean>comparing(c -> isClientOnly(c.getAnnotation(Mod.class)))
                .thenComparing(c -> !c.getAnnotation(Mod.class).value().equals("ae2modularcells"))
                .thenComparing(Class::getName));
        for (Class<?> c : modClasses) {
            try {
                mods.add(c.getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(modBus, new ModContainer(c.getAnnotation(Mod.class).value())));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + c.getName(), e);
            }
        }
        for (Class<?> c : classes) {
            // Each @EventBusSubscriber class is registered whatever dist it names, so one marked
            // for the dedicated server only is registered too, unlike FML on a client, which skips
            // it.
            if (c.isAnnotationPresent(EventBusSubscriber.class)) {
                NeoForge.EVENT_BUS.register(c);
            }
        }
        KubeJS.load(modBus);

        for (ResourceKey<?> key : List.copyOf(BuiltInRegistries.REGISTRIES.keySet())) {
            fireRegister(key);
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.Block());
        bakedModels = bakedModels();
        modBus.post(new ModelEvent.ModifyBakingResult(bakedModels, m -> TextureAtlasSprite.lookup(m.texture())));
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(c)) {
                try {
                    Jade.loadPlugin((IWailaPlugin) c.getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not load Jade plugin " + c.getName(), e);
                }
            }
        }
        TooltipProviders.loadAll();

        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fireRegister(ResourceKey<?> key) {
        MappedRegistry<?> registry = BuiltInRegistries.REGISTRIES.get(key);
        modBus.post(new RegisterEvent((ResourceKey) key, registry));
    }

    private static boolean isClientOnly(Mod mod) {
        return mod.dist().length == 1 && mod.dist()[0] == Dist.CLIENT;
    }

    /** One plain model per block state variant and one per item, as the game bakes them from JSON. */
    private static Map<ModelResourceLocation, BakedModel> bakedModels() {
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        // Every block state variant and every item gets this same missing-texture model, whereas
        // the game bakes each from its own JSON, so mods here see no real geometry or textures.
        BakedModel plain = new SimpleBakedModel(TextureAtlasSprite.lookup(
                net.minecraft.client.renderer.texture.MissingTextureAtlasSprite.getLocation()));
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                models.put(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(block), state.variantString()), plain);
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            models.put(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(item)), plain);
        }
        return models;
    }

    /** Every class in the class path's directories (the mod's and its addons' compiled classes). */
    private static List<Class<?>> scanClassPath() {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = StandInHost.class.getClassLoader();
        for (Path root : classPathDirectories(loader)) {
            if (!Files.exists(root.resolve("META-INF/neoforge.mods.toml"))) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    name = name.substring(0, name.length() - ".class".length());
                    // Nested classes are skipped, so a nested mod, subscriber or plugin class is
                    // never found here, unlike FML's scan, which reads them as well.
                    if (name.contains("$") || name.equals("module-info")) {
                        continue;
                    }
                    try {
                        found.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // Not a loadable class of ours; FML skips it too.
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static List<Path> classPathDirectories(ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (url.getProtocol().equals("file")) {
                    roots.add(Path.of(url.toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Boots the mod and prints what it registered. */
    public static void main(String[] args) {
        StandInHost host = boot();
        for (ResourceKey<?> key : BuiltInRegistries.REGISTRIES.keySet()) {
            MappedRegistry<?> registry = BuiltInRegistries.REGISTRIES.get(key);
            System.out.println(key.location() + " (" + registry.keySet().size() + "):");
            registry.keySet().stream().filter(id -> !id.getNamespace().equals("minecraft") && !id.getNamespace().equals("ae2"))
                    .forEach(id -> System.out.println("  " + id));
        }
        System.out.println("capabilities:");
        for (BlockCapability<?, ?> cap : List.of(Capabilities.EnergyStorage.BLOCK, Capabilities.ItemHandler.BLOCK,
                appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST)) {
            cap.providers().keySet().forEach(type ->
                    System.out.println("  " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + " -> " + cap.name()));
        }
        Configs.files().forEach(file -> System.out.println("config file: " + file.toAbsolutePath()));
    }
}
