// Example host: starts the mod as Forge and the game do, makes a flat world with one player, and lets that player act
// through one text command a line.
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Holds the mod bus, the server, the loaded mods and the client-side views in one instance. start
 * must run before run, tick or status, since those read level, player and localPlayer, which only
 * start fills in.
 */
public final class ExampleHost {
    /**
     * Half-width of the stone floor: the loops run from -64 to 64 inclusive, so the floor is 129
     * by 129 blocks at y 0.
     */
    private static final int FLOOR_RADIUS = 64;
    /**
     * Packed light passed to every entity renderer call, so drawn output does not depend on world
     * lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Mod-lifecycle events are posted here, while game events go to MinecraftForge.EVENT_BUS.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    /**
     * One renderer per entity type, built once from the providers mods register; entities whose
     * type has no entry are never drawn.
     */
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /**
     * Linked so that the AddLayers event sees "default" before "slim".
     */
    private final Map<String, PlayerRenderer> skins = new LinkedHashMap<>();
    /**
     * Recorded draw output of the last render pass, keyed by entity id; it is cleared at each pass
     * and shown by status.
     */
    private final Map<Integer, MultiBufferSource> frames = new HashMap<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    /**
     * Strings drawn by the GUI overlays during the most recent tick; it stays empty until the
     * first tick.
     */
    public List<String> hud = List.of();
    /**
     * Last click position, reused when status draws the open screen so the screen renders with
     * that mouse position.
     */
    private int mouseX;
    private int mouseY;
    public ServerLevel level;
    public ServerPlayer player;
    public LocalPlayer localPlayer;

    /**
     * Prints the registration summary, then runs each line from the file named by the first
     * argument, or from standard input, echoing the line and its result. Blank lines and lines
     * starting with # are skipped.
     */
    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost();
        System.out.println(host.start().registered());
        // Stays false when the input held only blanks and comments; the run then falls back to 20
        // ticks and a status report, so a bare start still shows the world's state.
        boolean commands = false;
        try (BufferedReader reader = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                commands = true;
                System.out.println("> " + line);
                System.out.println(host.run(line));
            }
        }
        if (!commands) {
            host.run("tick 20");
            System.out.println(host.run("status"));
        }
    }

    /**
     * The order matters. Mods are constructed and subscribers registered before any event is
     * posted. Blocks are posted before items, and entity types before attribute creation.
     * Renderers start only after registration, so providers can refer to registered types.
     * joinClient runs before the logged-in event, so client-side listeners already find
     * localPlayer set.
     */
    public ExampleHost start() {
        this.loadMods();
        this.modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS.getKey()));
        this.modBus.post(new RegisterEvent(ForgeRegistries.ITEMS.getKey()));
        this.modBus.post(new RegisterEvent(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey()));
        this.modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES.getKey()));
        // Fifth registry key, also counted by registered().
        this.modBus.post(new RegisterEvent(Registries.f_279569_));
        this.modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        this.modBus.post(new FMLCommonSetupEvent());
        this.startRenderers();
        this.modBus.post(new RegisterKeyMappingsEvent(this.keyMappings));
        this.modBus.post(new RegisterGuiOverlaysEvent(this.overlays));

        this.level = new ServerLevel(this.server);
        // The same state is placed on every floor position in the loops below.
        BlockState stone = Blocks.f_50069_.m_49966_();
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                this.level.m_7731_(new BlockPos(x, 0, z), stone, 2);
            }
        }
        // Position (0.5, 1.0, 0.5) centres the player on block (0, 0) and stands it on top of the
        // floor at y 0. respawn uses the same spot.
        this.player = new ServerPlayer(this.server, this.level, "Player");
        this.player.m_7678_(0.5, 1.0, 0.5, 0.0F, 0.0F);
        this.level.m_7967_(this.player);
        this.server.m_6846_().addPlayer(this.player);
        this.joinClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(this.player));
        return this;
    }

    /**
     * For each mod, counts the keys in five registries whose namespace equals the mod id, and
     * appends each count followed by the registry's path. The result has the shape "started
     * <modid>: <n> <registry> <n> <registry> ...". A mod with nothing registered still shows
     * zeros.
     */
    public String registered() {
        StringBuilder out = new StringBuilder("started");
        for (Object mod : this.mods) {
            String modId = mod.getClass().getAnnotation(Mod.class).value();
            out.append(' ').append(modId).append(':');
            for (IForgeRegistry<?> registry : List.of(ForgeRegistries.ITEMS, ForgeRegistries.BLOCKS, ForgeRegistries.BLOCK_ENTITY_TYPES,
                    ForgeRegistries.ENTITY_TYPES, ForgeRegistries.byKey(Registries.f_279569_))) {
                long count = registry.getKeys().stream().filter(key -> key.m_135827_().equals(modId)).count();
                out.append(' ').append(count).append(' ').append(registry.getKey().m_135782_().m_135815_());
            }
        }
        return out.toString();
    }

    /**
     * Walks every directory root on the class path, skipping non-"file" URLs such as jars, and
     * looks at each .class file outside the net. and com.mojang. packages. Classes are loaded
     * without running static initialisers. Those annotated with EventBusSubscriber are collected;
     * those annotated with Mod are constructed at once, with a context wrapping modBus.
     * Subscribers are registered on their buses only after the whole scan.
     */
    private void loadMods() {
        ClassLoader loader = ExampleHost.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        // A relative path such as a/b/C.class becomes a.b.C.class, so the package
                        // prefix checks and Class.forName work on dotted names.
                        String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                        if (!name.endsWith(".class") || name.startsWith("net.") || name.startsWith("com.mojang.")) {
                            continue;
                        }
                        // Dropping the last 6 characters removes ".class".
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                        if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                            this.subscribers.add(type);
                        }
                        if (type.isAnnotationPresent(Mod.class)) {
                            // A mod class must have a public constructor taking
                            // FMLJavaModLoadingContext; otherwise getConstructor throws, and start
                            // fails with IllegalStateException.
                            this.mods.add(type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(this.modBus)));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            // Any scan or load failure aborts start, because nothing can run with a partially
            // loaded set of mods.
            throw new UncheckedIOException(exception);
        } catch (ReflectiveOperationException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        for (Class<?> type : this.subscribers) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? this.modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    /**
     * Builds the client-side player on its own client Level and copies the server player's
     * m_20148_ value onto it, so both sides share that identity. Minecraft's player and
     * single-player server are then pointed at this host before the first sync.
     */
    private void joinClient() {
        this.localPlayer = new LocalPlayer(new Level(true), "Player");
        this.localPlayer.m_20084_(this.player.m_20148_());
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = this.localPlayer;
        minecraft.setSingleplayerServer(this.server);
        this.syncClient();
    }

    /**
     * Mirrors server state onto the client player. It copies the three inventory lists slot by
     * slot, the selected slot, the position and rotation, and the m_21223_ value. It then rebuilds
     * the client level's entity list from the server level, with the server player swapped for
     * localPlayer. Commands that change server-side state call it themselves, so client listeners
     * and renderers see the change.
     */
    private void syncClient() {
        Inventory server = this.player.m_150109_();
        Inventory client = this.localPlayer.m_150109_();
        // copy stores references, so both inventories hold the same ItemStack objects and a change
        // made to a stack on one side shows on the other.
        copy(server.f_35974_, client.f_35974_);
        copy(server.f_35975_, client.f_35975_);
        copy(server.f_35976_, client.f_35976_);
        client.f_35977_ = server.f_35977_;
        this.localPlayer.m_7678_(this.player.m_20185_(), this.player.m_20186_(), this.player.m_20189_(), this.player.m_146908_(), this.player.m_146909_());
        this.localPlayer.m_21153_(this.player.m_21223_());
        List<Entity> seen = this.localPlayer.m_9236_().entities();
        // Cleared first so that entities already removed from the server level do not linger on
        // the client.
        seen.clear();
        this.level.entities().forEach(entity -> seen.add(entity == this.player ? this.localPlayer : entity));
    }

    /**
     * Sets by index, so the list sizes never change. to must be at least as long as from, or set
     * throws IndexOutOfBoundsException.
     */
    private static void copy(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            to.set(i, from.get(i));
        }
    }

    /**
     * Runs one tick in this order: client tick start; time advance; each live server entity ticked
     * and then checked against blocks, with players wrapped in server-side PlayerTickEvent START
     * and END; removed entities dropped; block entities ticked; client synced; client player tick
     * events; open screen ticked; client tick end. Entities are then rendered and overlays drawn
     * into hud.
     */
    public void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        this.level.advanceTime();
        // Iterates a copy because ticks and block touches may add entities to the level; entities
        // added during this tick are first ticked on the next one.
        for (Entity entity : new ArrayList<>(this.level.entities())) {
            // Skips entities removed earlier in this same tick, for example by another entity's
            // tick.
            if (entity.m_213877_()) {
                continue;
            }
            if (entity instanceof ServerPlayer serverPlayer) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, serverPlayer));
                entity.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, serverPlayer));
            } else {
                entity.m_8119_();
            }
            this.touchBlocks(entity);
        }
        // Removal waits until after the loop, so the loop's copy and the level list never disagree
        // mid-iteration.
        this.level.entities().removeIf(Entity::m_213877_);
        this.level.tickBlockEntities();
        // Synced before the client-side events, so client listeners see this tick's server state.
        this.syncClient();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, this.localPlayer));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, this.localPlayer));
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        this.renderEntities();
        GuiGraphics graphics = new GuiGraphics();
        // Every overlay draws into one shared GuiGraphics with partial tick 0 and the fixed GUI
        // size, so hud holds all overlay strings in registration order.
        this.overlays.values().forEach(overlay -> overlay.render(new ForgeGui(), graphics, 0.0F, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));
        this.hud = graphics.strings();
    }

    /**
     * Collects renderer providers and model layer definitions from mods, builds one EntityModelSet
     * and context, and creates each registered renderer once. It then adds the two player
     * renderers, keyed "default" (false) and "slim" (true), and lets mods add layers to them
     * through AddLayers.
     */
    private void startRenderers() {
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        this.modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
        this.modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        EntityModelSet models = new EntityModelSet(layers);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        providers.forEach((type, provider) -> this.renderers.put(type, provider.create(context)));
        this.skins.put("default", new PlayerRenderer(context, false));
        this.skins.put("slim", new PlayerRenderer(context, true));
        this.modBus.post(new EntityRenderersEvent.AddLayers(this.skins, models));
    }

    // Draws each entity as the client sees it (the player as its LocalPlayer) into its own recording buffers.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntities() {
        this.frames.clear();
        for (Entity entity : this.level.entities()) {
            Entity shown = entity == this.player ? this.localPlayer : entity;
            // The player always uses the "default" skin renderer. Other entities use the renderer
            // for their type and are skipped when none is registered, so they get no frames entry.
            EntityRenderer renderer = entity == this.player ? this.skins.get("default") : this.renderers.get(entity.m_6095_());
            if (renderer != null) {
                MultiBufferSource buffers = new MultiBufferSource();
                PoseStack poseStack = new PoseStack();
                // The renderer's offset at partial tick 1 is applied to the pose stack before
                // drawing, with each entity getting a fresh stack and buffer.
                Vec3 offset = renderer.m_7860_(shown, 1.0F);
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
                renderer.m_7392_(shown, shown.m_146908_(), 1.0F, poseStack, buffers, FULL_BRIGHT);
                // Keyed by the server entity's id, so the player's drawing, made from localPlayer,
                // is still listed under the server player in status.
                this.frames.put(entity.m_19879_(), buffers);
            }
        }
    }

    /**
     * Every block position overlapped by the entity's bounding box gets m_7892_, using the floors
     * of min and max inclusive. A box from x 0.2 to 0.8 visits only x 0; one from 0.5 to 1.5
     * visits 0 and 1. States for which m_60795_ is true are skipped. When m_20096_ is true, the
     * block 0.2 below the feet also gets m_141947_. A player standing at y 1.0 checks y 0.8, which
     * is floor block 0.
     */
    private void touchBlocks(Entity entity) {
        // An entity removed during its own tick triggers no block effects.
        if (entity.m_213877_()) {
            return;
        }
        AABB box = entity.m_20191_();
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.level.m_8055_(pos);
                    if (!state.m_60795_()) {
                        state.m_60734_().m_7892_(state, this.level, pos, entity);
                    }
                }
            }
        }
        if (entity.m_20096_()) {
            BlockPos below = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.2, entity.m_20189_());
            BlockState state = this.level.m_8055_(below);
            state.m_60734_().m_141947_(this.level, below, state, entity);
        }
    }

    /**
     * Splits the line on whitespace and dispatches on the first word. Any RuntimeException comes
     * back as "error: ..." text, so a script keeps going; this covers missing words (index out of
     * range), bad numbers and unknown entity ids.
     */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            return switch (words[0]) {
                case "summon" -> this.summon(id(words[1]), vec(words, 2));
                // The count defaults to 1 when omitted.
                case "give" -> this.give(id(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "select" -> {
                    // The slot number is stored as given, with no range check here.
                    this.player.m_150109_().f_35977_ = Integer.parseInt(words[1]);
                    this.syncClient();
                    yield "selected " + this.player.m_21205_();
                }
                case "sneak" -> {
                    // Both players are set, because syncClient does not copy this state.
                    this.player.m_20260_(words[1].equals("on"));
                    this.localPlayer.m_20260_(words[1].equals("on"));
                    yield "sneaking " + this.player.m_6144_();
                }
                case "tp" -> {
                    Vec3 to = vec(words, 1);
                    this.player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                    this.syncClient();
                    yield "at " + this.player.m_20182_();
                }
                case "look" -> this.look(vec(words, 1));
                case "setblock" -> this.setBlock(vec(words, 1), id(words[4]));
                // The optional number is how many ticks the item is held before release; the
                // default 0 ticks nothing and never releases.
                case "use" -> this.use(words.length > 1 ? Integer.parseInt(words[1]) : 0);
                case "useon" -> this.useOn(vec(words, 1));
                case "interact" -> this.interact(this.entity(words[1]));
                case "attack" -> this.attack(this.entity(words[1]));
                case "click" -> this.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "press" -> this.press(Integer.parseInt(words[1]));
                case "key" -> this.key(words[1]);
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        this.tick();
                    }
                    yield "ticked " + ticks;
                }
                case "respawn" -> this.respawn();
                case "status" -> this.status();
                // With three coordinates, e.g. "data 1 2 3", this prints the tag of the block
                // entity at that position. With a single id, e.g. "data 5", it prints the entity's
                // saved tag. Two numbers fall into the first branch and fail on the missing third
                // coordinate.
                case "data" -> words.length > 2 ? this.level.m_7702_(BlockPos.m_274446_(vec(words, 1))).m_187482_().toString()
                        : this.entity(words[1]).m_20240_(new CompoundTag()).toString();
                default -> "unknown command: " + words[0];
            };
        } catch (RuntimeException exception) {
            return "error: " + exception;
        }
    }

    /**
     * Names containing a colon are used as given. A bare name is tried under each loaded mod's
     * namespace in load order, and the first that names an item, block or entity type wins.
     * Otherwise ResourceLocation's default namespace applies.
     */
    private ResourceLocation id(String id) {
        if (id.contains(":")) {
            return new ResourceLocation(id);
        }
        for (Object mod : this.mods) {
            ResourceLocation modId = new ResourceLocation(mod.getClass().getAnnotation(Mod.class).value(), id);
            if (ForgeRegistries.ITEMS.getValue(modId) != null || ForgeRegistries.BLOCKS.getValue(modId) != null
                    || ForgeRegistries.ENTITY_TYPES.getValue(modId) != null) {
                return modId;
            }
        }
        return new ResourceLocation(id);
    }

    /**
     * Reads three doubles starting at index from; too few words throws
     * ArrayIndexOutOfBoundsException, which run turns into an error line.
     */
    private static Vec3 vec(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    /**
     * Looks up by the numeric id that summon and status print.
     */
    private Entity entity(String id) {
        Entity entity = this.level.m_6815_(Integer.parseInt(id));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    /**
     * An unknown type, or a type whose m_20615_ returns null, yields a message instead of an
     * exception. The new entity starts with zero rotations at the given position.
     */
    private String summon(ResourceLocation id, Vec3 pos) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(this.level);
        if (entity == null) {
            return "no entity type " + id;
        }
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        this.level.m_7967_(entity);
        return "summoned " + id + " as " + entity.m_19879_();
    }

    /**
     * Puts a new stack in the first empty slot of the main list only. It never merges with an
     * existing stack and does not clamp count. When no slot is empty it reports "inventory full"
     * and changes nothing.
     */
    private String give(ResourceLocation id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return "no item " + id;
        }
        List<ItemStack> items = this.player.m_150109_().f_35974_;
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).m_41619_()) {
                items.set(slot, new ItemStack(item, count));
                this.syncClient();
                return "gave " + count + " " + id + " in slot " + slot;
            }
        }
        return "inventory full";
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90, and pitch is the negated angle of dy over the
     * horizontal distance, both measured from the player's m_146892_ position. A target straight
     * along +z gives atan2(1, 0) = 90, so yaw 0. One along +x gives yaw -90. A target one unit up
     * and one across gives pitch -45.
     */
    private String look(Vec3 at) {
        Vec3 delta = at.m_82546_(this.player.m_146892_());
        float yRot = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0);
        float xRot = (float) -Math.toDegrees(Math.atan2(delta.f_82480_, delta.m_165924_()));
        this.player.m_146922_(yRot);
        this.player.m_146926_(xRot);
        this.player.m_5616_(yRot);
        this.syncClient();
        return "looking " + yRot + " / " + xRot;
    }

    /**
     * Places the block's m_49966_ state at the block position holding the given coordinates, or
     * reports the id as unknown without touching the level.
     */
    private String setBlock(Vec3 at, ResourceLocation id) {
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return "no block " + id;
        }
        BlockPos pos = BlockPos.m_274446_(at);
        this.level.m_7731_(pos, block.m_49966_(), 3);
        return "set " + id + " at " + pos;
    }

    /**
     * Refuses while the held item is on cooldown. Otherwise it calls the item's use method and, if
     * the returned stack is a different object, puts that stack in the main hand. It then runs the
     * requested ticks; if more than zero ran and m_6117_ is still true, m_21253_ ends the use.
     * "use 20" therefore holds for 20 ticks before release.
     */
    private String use(int ticks) {
        ItemStack stack = this.player.m_21120_(InteractionHand.MAIN_HAND);
        if (this.player.m_36335_().m_41519_(stack.m_41720_())) {
            return "use: " + stack + " is cooling down";
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(this.level, this.player, InteractionHand.MAIN_HAND);
        // Compared by reference: an item that returns the same stack object leaves the hand
        // untouched.
        if (result.m_19095_() != stack) {
            this.player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        }
        String used = "use " + result.m_19089_();
        for (int i = 0; i < ticks; i++) {
            this.tick();
        }
        if (ticks > 0 && this.player.m_6117_()) {
            this.player.m_21253_();
            used += ", released after " + ticks + " ticks";
        }
        this.syncClient();
        return used;
    }

    /**
     * Aims at the top face centre of the block: for position (3, 0, -2) the hit point is (3.5,
     * 1.0, -1.5) with face UP. A PASS result falls through to a plain use with zero ticks, as the
     * game does when using on a block does nothing.
     */
    private String useOn(Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        ItemStack stack = this.player.m_21120_(InteractionHand.MAIN_HAND);
        InteractionResult result = stack.m_41720_().m_6225_(new UseOnContext(this.player, InteractionHand.MAIN_HAND, hit));
        this.syncClient();
        return result == InteractionResult.PASS ? this.use(0) : "useon " + result;
    }

    private String interact(Entity target) {
        InteractionResult result = this.player.m_36157_(target, InteractionHand.MAIN_HAND);
        this.syncClient();
        return "interact " + result;
    }

    /**
     * No sync here; the client side sees the attack's effects at the next tick's sync.
     */
    private String attack(Entity target) {
        this.player.m_5706_(target);
        return "attacked " + target.m_19879_();
    }

    /**
     * Works only while a screen is open. The position is stored as whole numbers for status to
     * redraw with, and the click is sent as button 0.
     */
    private String click(double x, double y) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ == null) {
            return "no screen";
        }
        this.mouseX = (int) x;
        this.mouseY = (int) y;
        return "click " + minecraft.f_91080_.m_6375_(x, y, 0);
    }

    /**
     * Sends the key code with scancode 0 and no modifiers to the open screen.
     */
    private String press(int key) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ == null) {
            return "no screen";
        }
        return "press " + minecraft.f_91080_.m_7933_(key, 0, 0);
    }

    /**
     * Finds the mapping by its m_90860_ name or throws. It is pressed only when no screen is open,
     * and one tick then runs so tick listeners can react. The report names any screen open after
     * that tick.
     */
    private String key(String name) {
        KeyMapping mapping = this.keyMappings.stream().filter(key -> key.m_90860_().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping " + name));
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ == null) {
            mapping.press();
        }
        this.tick();
        return "key " + name + ", screen " + (minecraft.f_91080_ == null ? "none" : minecraft.f_91080_.getClass().getSimpleName());
    }

    /**
     * Builds a new server player with the old one's m_20148_ value at the spawn point. The old
     * player is taken off the player list, marked with m_146870_ and removed from the level list
     * directly. The player field switches before the Clone event, so listeners reading the host
     * see the new player. The Clone flag is true when the old player's m_6084_ is false.
     */
    private String respawn() {
        ServerPlayer old = this.player;
        ServerPlayer fresh = new ServerPlayer(this.server, this.level, "Player");
        fresh.m_20084_(old.m_20148_());
        fresh.m_7678_(0.5, 1.0, 0.5, 0.0F, 0.0F);
        this.server.m_6846_().removePlayer(old);
        old.m_146870_();
        this.level.entities().remove(old);
        this.player = fresh;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !old.m_6084_()));
        this.level.m_7967_(fresh);
        this.server.m_6846_().addPlayer(fresh);
        this.syncClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return "respawned as " + fresh.m_19879_();
    }

    /**
     * Reports the player, inventory, advancements, persistent data, messages, hud, level counters,
     * any open screen and every live entity, one section per line. The final trim drops the
     * trailing newline.
     */
    public String status() {
        StringBuilder out = new StringBuilder();
        out.append("player ").append(this.player.m_19879_()).append(" health ").append(this.player.m_21223_())
                .append('/').append(this.player.m_21233_()).append(" at ").append(this.player.m_20182_()).append('\n');
        Inventory inventory = this.player.m_150109_();
        out.append("inventory:");
        // Slot indices continue across the three lists, so the first stack of the second list is
        // numbered with the main list's size.
        List<ItemStack> slots = new ArrayList<>(inventory.f_35974_);
        slots.addAll(inventory.f_35975_);
        slots.addAll(inventory.f_35976_);
        for (int slot = 0; slot < slots.size(); slot++) {
            ItemStack stack = slots.get(slot);
            if (!stack.m_41619_()) {
                out.append(' ').append(slot).append('=').append(stack).append(stack.m_41783_() == null ? "" : stack.m_41783_());
            }
        }
        out.append('\n').append("advancements: ").append(this.player.m_8960_().completed());
        out.append('\n').append("persistent data: ").append(this.player.getPersistentData()).append('\n');
        out.append("messages:");
        for (Component message : this.player.messages()) {
            out.append(" [").append(message.getString()).append(']');
        }
        out.append('\n');
        out.append("hud: ").append(this.hud).append('\n');
        out.append("level: ").append(this.level.sounds().size()).append(" sounds, ").append(this.level.particleCount()).append(" particles, ")
                .append(this.level.forcedChunks().size()).append(" forced chunks").append('\n');
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null) {
            GuiGraphics graphics = new GuiGraphics();
            // The screen is drawn fresh here at the last click position, independent of the tick's
            // overlay pass.
            minecraft.f_91080_.m_88315_(graphics, this.mouseX, this.mouseY, 0.0F);
            out.append("screen ").append(minecraft.f_91080_.getClass().getSimpleName()).append(": ").append(graphics.strings()).append('\n');
        }
        for (Entity entity : this.level.entities()) {
            if (entity.m_213877_()) {
                continue;
            }
            // Players are labelled "player" rather than by registry key.
            out.append("entity ").append(entity.m_19879_()).append(' ').append(entity instanceof ServerPlayer ? "player" : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))
                    .append(" at ").append(entity.m_20182_());
            if (entity instanceof LivingEntity living) {
                out.append(" health ").append(living.m_21223_());
            }
            // Frames come from the last tick's render pass, so an entity summoned since then shows
            // no drawing until the next tick.
            if (this.frames.containsKey(entity.m_19879_())) {
                out.append(" drew ").append(this.frames.get(entity.m_19879_()));
            }
            out.append('\n');
        }
        return out.toString().trim();
    }
}
