// Stand-in for the host (Minecraft 1.20.1 / Forge 47): loads the mod as Forge would and runs it.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/** One game: the loaded mod, the server with its world and player, and the console actions. */
public class Host {
    public final Dist dist;
    public final Path runDir;
    public final IEventBus modBus = IEventBus.create();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every line printed, for whoever drives the host from code. */
    public final List<String> output = new ArrayList<>();
    /** Packets sent to the player, by packet class name. */
    public final Map<String, Integer> packets = new TreeMap<>();
    public String modId;
    public Object mod;
    /** Each config file's time and size when it was last read. */
    private final Map<ModConfig, String> configStamps = new HashMap<>();
    public MinecraftServer server;
    public ServerPlayer player;

    public Host(Dist dist, Path runDir) {
        this.dist = dist;
        this.runDir = runDir;
    }

    /** Forge's part: find the mod, construct it, register its subscribers, fire the registry, config and setup events. */
    public void load() throws Exception {
        FMLEnvironment.dist = dist;
        URL modsToml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
        if (modsToml == null) throw new IllegalStateException("No mod on the classpath (META-INF/mods.toml)");
        try (var in = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(in).get("mods");
            modId = mods.get(0).get("modId");
        }
        List<Class<?>> classes = scan(modsToml);
        FMLJavaModLoadingContext.modEventBus = modBus;
        ModLoadingContext.modId = modId;
        for (Class<?> c : classes) {
            Mod annotation = c.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) mod = c.getDeclaredConstructor().newInstance();
        }
        if (mod == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // Minecraft's bootstrap: the vanilla blocks and items are registered before the mod's.
        Class.forName(Blocks.class.getName());
        Class.forName(Items.class.getName());
        List<IForgeRegistry<?>> registries = new ArrayList<>();
        ForgeRegistries.all().forEach(registries::add);
        for (IForgeRegistry<?> registry : registries) modBus.post(new RegisterEvent(registry));
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            loadConfig(config);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        setup(new FMLCommonSetupEvent());
        if (dist.isClient()) setup(new FMLClientSetupEvent());
        MutableComponent.loadLanguage("minecraft");
        MutableComponent.loadLanguage(modId);
    }

    /** Forge's data run: the mod adds its providers (server data included) to a generator on the folder, which writes them. */
    public void runData(Path output) throws IOException {
        DataGenerator generator = new DataGenerator(output);
        modBus.post(new GatherDataEvent(generator, CompletableFuture.completedFuture(new HolderLookup.Provider() { }), true));
        generator.run();
    }

    /** Reads a config's file (writing it back corrected) and notes its time and size as read. */
    private void loadConfig(ModConfig config) {
        Path file = runDir.resolve("config").resolve(config.getFileName());
        config.getSpec().load(file);
        configStamps.put(config, stamp(file));
    }

    /** Forge's watch on the config files: one changed on disk since it was read is read again and the reload event fired. */
    private void watchConfigs() {
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            if (stamp(runDir.resolve("config").resolve(config.getFileName())).equals(configStamps.get(config))) continue;
            loadConfig(config);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    private static String stamp(Path file) {
        try {
            return Files.getLastModifiedTime(file) + " " + Files.size(file);
        } catch (IOException e) {
            return "missing";
        }
    }

    private void setup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.work.forEach(Runnable::run);
    }

    /** The classes of the classpath entry (folder or jar) that holds the mod's mods.toml. */
    private static List<Class<?>> scan(URL modsToml) throws IOException, ClassNotFoundException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Paths.get(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                        .filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
        }
        return classes;
    }

    /** The world, the commands and the player. */
    public void startServer() {
        server = new MinecraftServer(runDir.toFile());
        // The game's own /time set <ticks> (permission 2): the day time of every level.
        dispatcher.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("set")
                .then(Commands.m_82129_("time", DoubleArgumentType.doubleArg(0, Integer.MAX_VALUE)).executes(c -> {
                    server.m_129785_().forEach(level -> level.m_8615_((long) DoubleArgumentType.getDouble(c, "time")));
                    return 1;
                }))));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = new ServerPlayer(server, overworld(), "Player");
        player.messages = this::print;
        server.getPlayerList().add(player);
        SimpleChannel.connection = (to, channel, buf) -> packets.merge(channel.receive(buf, false).getClass().getSimpleName(), 1, Integer::sum);
    }

    public ServerLevel overworld() {
        return server.m_129785_().iterator().next();
    }

    /** One server tick: changed config files read again, then START, the world, END. */
    public void tick() {
        watchConfigs();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a command as the player at permission 4 (the console's level), printing replies and errors. */
    public void command(String line) {
        CommandSourceStack source = new CommandSourceStack(c -> print(c.getString()), player.m_20182_(), (ServerLevel) player.m_9236_(), 4);
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
        }
    }

    /**
     * One console line: a /command, or an action of the player's mouse and keyboard.
     * Returns the ticks to wait before the next line (for "wait"), or -1 for "quit".
     */
    public int action(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "wait" -> { return Integer.parseInt(w[1]); }
            case "tp" -> player.m_6034_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "look" -> {
                player.m_146922_(Float.parseFloat(w[1]));
                player.m_146926_(Float.parseFloat(w[2]));
            }
            case "hold" -> player.m_21008_(w.length > 2 && w[2].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[1]))));
            case "place" -> place(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(w[1])), pos(w, 2),
                    w.length > 5 ? Direction.valueOf(w[5].toUpperCase()) : facing());
            case "break" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = level().m_8055_(pos);
                state.m_60734_().m_5707_(level(), pos, state, player);
                level().m_7471_(pos, false);
            }
            case "power" -> level().setSignal(pos(w, 1), Integer.parseInt(w[4]));
            case "tab" -> ForgeRegistries.get(Registries.f_279569_).getValues().forEach(this::listTab);
            case "tooltip" -> tooltip(ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[1])));
            case "use" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
            case "quit" -> { stop(); return -1; }
            default -> {
                if (line.startsWith("/")) command(line);
                else print("Unknown action: " + line);
            }
        }
        return 0;
    }

    private ServerLevel level() {
        return (ServerLevel) player.m_9236_();
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    /** The horizontal direction the player looks in (yaw 0 is south, 90 west). */
    private Direction facing() {
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[Math.floorMod(Math.round(player.m_146908_() / 90f), 4)];
    }

    /** Places a block as the player does: the block picks its state, or refuses with null. */
    private void place(Block block, BlockPos pos, Direction facing) {
        BlockState state = block.m_5573_(new BlockPlaceContext(level(), pos, facing));
        if (state == null) {
            print("Cannot place " + ForgeRegistries.BLOCKS.getKey(block) + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            return;
        }
        level().m_7731_(pos, state, 3);
        block.m_6402_(level(), pos, state, player, new ItemStack(block));
    }

    /** A creative tab as the inventory shows it: title, icon, then each entry's name in order. */
    private void listTab(CreativeModeTab tab) {
        print(tab.m_40786_().getString() + " (icon: " + name(tab.m_40787_().m_41720_()) + ")");
        tab.listEntries().forEach(stack -> print("  " + name(stack.m_41720_())));
    }

    /** An item's name and the tooltip lines it adds for the player's level. */
    private void tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        item.m_7373_(new ItemStack(item), level(), lines, new TooltipFlag() { });
        print(name(item));
        lines.forEach(line -> print("  " + line.getString()));
    }

    /** An item's display name from the lang files: its block's name, or "item.<namespace>.<path>". */
    private static String name(Item item) {
        return item instanceof BlockItem b ? b.m_40614_().m_49954_().getString()
                : Component.m_237115_("item." + item.registryName.m_135827_() + "." + item.registryName.m_135815_()).getString();
    }

    /** Saves the world and stops. */
    public void stop() {
        server.saveAll();
    }

    public void print(String text) {
        String plain = text.replaceAll("§.", "");
        output.add(plain);
        System.out.println(plain);
    }

    public void print(Component text) {
        print(text.getString());
    }
}
