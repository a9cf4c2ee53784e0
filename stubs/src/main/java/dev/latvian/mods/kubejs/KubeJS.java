// Stand-in for KubeJS's startup: loads plugins, plays startup registry scripts, registers their objects.
package dev.latvian.mods.kubejs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.registry.AdditionalObjectRegistry;
import dev.latvian.mods.kubejs.registry.BuilderBase;
import dev.latvian.mods.kubejs.registry.BuilderFactory;
import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;
import dev.latvian.mods.kubejs.registry.RegistryKubeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host-facing: {@link #startupRegistry} adds a startup script (before the boot); {@link #load} runs
 * the plugins and scripts and hooks the registration to the mod bus.
 */
public final class KubeJS {
    private static final Logger LOGGER = LoggerFactory.getLogger("kubejs");

    private static final List<Script<?>> SCRIPTS = new ArrayList<>();
    /** Builder class and factory by type id, per registry. */
    private static final Map<ResourceKey<?>, Map<ResourceLocation, Map.Entry<Class<?>, BuilderFactory>>> TYPES =
            new HashMap<>();
    /** Builders waiting for their registry's event. */
    private static final Map<ResourceKey<?>, List<BuilderBase<?>>> PENDING = new LinkedHashMap<>();
    private static final Set<ResourceKey<?>> REGISTERED = new HashSet<>();

    private static final AdditionalObjectRegistry ADDITIONAL = new AdditionalObjectRegistry() {
        @Override
        public <T> void add(ResourceKey<Registry<T>> registry, BuilderBase<? extends T> builder) {
            PENDING.computeIfAbsent(registry, k -> new ArrayList<>()).add(builder);
        }
    };

    private record Script<T>(ResourceKey<? extends Registry<T>> key, Consumer<RegistryKubeEvent<T>> body) {
        void run() {
            List<BuilderBase<?>> created = PENDING.computeIfAbsent(key, k -> new ArrayList<>());
            body.accept(new RegistryKubeEvent<>(key, TYPES.getOrDefault(key, Map.of()), created));
        }
    }

    private KubeJS() {
    }

    /**
     * Startup scripts here are Java callbacks that the host adds before load, unlike KubeJS, which
     * runs JavaScript files from its startup_scripts folder.
     */
    public static <T> void startupRegistry(ResourceKey<? extends Registry<T>> key, Consumer<RegistryKubeEvent<T>> script) {
        SCRIPTS.add(new Script<>(key, script));
    }

    /** Call after the mods are constructed and before the registries' events fire. */
    public static void load(IEventBus modBus) {
        BuilderTypeRegistry types = new BuilderTypeRegistry() {
            @Override
            public <T> void of(ResourceKey<Registry<T>> registry, Consumer<Callback<T>> callback) {
                callback.accept((type, builderType, factory) -> TYPES.computeIfAbsent(registry, k -> new HashMap<>())
                        .put(type, Map.entry(builderType, factory)));
            }
        };
        for (KubeJSPlugin plugin : plugins()) {
            plugin.registerBuilderTypes(types);
        }
        for (Script<?> script : SCRIPTS) {
            script.run();
        }
        modBus.addListener(KubeJS::onRegister);
    }

    /** Every class named in a {@code kubejs.plugins.txt} on the classpath (first word of a line; # comments). */
    private static List<KubeJSPlugin> plugins() {
        List<KubeJSPlugin> plugins = new ArrayList<>();
        try {
            Enumeration<URL> files = KubeJS.class.getClassLoader().getResources("kubejs.plugins.txt");
            while (files.hasMoreElements()) {
                String text;
                try (InputStream in = files.nextElement().openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String line : text.split("\\R")) {
                    String name = line.replaceFirst("#.*", "").trim().split("\\s+")[0];
                    if (!name.isEmpty()) {
                        plugins.add((KubeJSPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load KubeJS plugins", e);
        }
        return plugins;
    }

    /** Registers this registry's builders, then those they add for the same registry, in order. */
    private static void onRegister(RegisterEvent event) {
        ResourceKey<?> key = event.getRegistryKey();
        REGISTERED.add(key);
        for (List<BuilderBase<?>> builders = PENDING.remove(key); builders != null; builders = PENDING.remove(key)) {
            for (BuilderBase<?> builder : builders) {
                register(event, builder);
                builder.createAdditionalObjects(ADDITIONAL);
            }
        }
        PENDING.keySet().removeIf(late -> {
            if (REGISTERED.contains(late)) {
                LOGGER.warn("KubeJS: {} was already registered; dropped {}", late.location(), PENDING.get(late));
                return true;
            }
            return false;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(RegisterEvent event, BuilderBase<?> builder) {
        event.register((ResourceKey) event.getRegistryKey(), builder.id, builder::createObject);
    }
}
