/*
 * Runs the game as a frame-stepped state machine on a full-screen GameCanvas. initialize starts a
 * single thread whose run loop calls runGameFrame while state is 3 and runState otherwise, flushes
 * the buffer, then sleeps so each frame lasts about 46 ms. The key callbacks only set static
 * pressed flags, and the loop reads those flags on its next frame. Almost every other value is a
 * static field shared by all the methods. Levels are 128-column byte grids that are scanned each
 * frame to animate, spawn and draw tiles, after which the enemy, missile, creature and effect
 * lists are stepped and drawn.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All screens live in this one class. The static fields are read and written from both the
 * key-event thread and the loop thread with no locking; only initialize is synchronized.
 */
public final class MainGameCanvas extends GameCanvas implements Runnable, CommandListener {

    /**
     * Set from outside this class. It is used to swap the display to the name form and back, and
     * to call exitApp from the closing screen.
     */
    static Startup midlet;
    /**
     * Assigned in run on the loop thread. Every draw helper dereferences it, so none of them may
     * be called before the loop has started.
     */
    static Graphics graphics = null;
    private static Thread gameThread;
    /**
     * The direction and fire flags are written by keyPressed and keyReleased and read once per
     * frame. A held key keeps its flag true on every frame, so any handler that must act only once
     * per press pairs the flag with a held latch.
     */
    public static boolean LEFT_PRESSED = false;
    public static boolean RIGHT_PRESSED = false;
    public static boolean UP_PRESSED = false;
    public static boolean FIRE_PRESSED = false;
    public static boolean DOWN_PRESSED = false;
    /**
     * Edge latch for fire. It is set when a press is consumed and cleared when the FIRE game
     * action is released, so holding fire gives exactly one shot or one menu choice.
     */
    public static boolean fireHeld = false;
    public static boolean running = false;
    /**
     * frameStart and now bracket each frame for the sleep calculation. The splash and closing
     * screens compare now with stateStart, so they see the time taken at the end of the previous
     * frame.
     */
    public static long frameStart;
    public static long now;
    public static long stateStart;
    /**
     * frameCount counts the frames completed since lastFpsTime and starts again from zero after
     * each full second.
     */
    public static long lastFpsTime;
    public static int frameCount;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Top of the HUD digit row, set by computeLayout. The HUD icons are drawn 10 pixels above it.
     */
    public static int hudY;
    public static int barWidth;
    /**
     * Requests a repaint from the help screen, the game-over screen and drawHighScores. Those
     * screens draw only when it is set and otherwise leave the previous image on screen.
     */
    public static boolean redraw;
    /**
     * State codes: 0 splash, 1 title menu or score table, 2 level setup, 3 play, 4 waiting for the
     * name form, 5 help pages, 6 not-available notice, 8 game over, 99 closing screen. run
     * dispatches on this value.
     */
    public static byte state;
    /**
     * Set by New Game so that state 2 rebuilds the tile and sprite images. It is cleared after
     * every setup, so a setup without it reuses the images cut earlier.
     */
    static boolean needLoadMap;
    /**
     * True once a level has been set up; it is cleared on game over and when checking high scores.
     * showTitle reads it to decide whether the Continue entry can be selected.
     */
    public static boolean continueAvailable;
    static Random rng;
    static byte worldId;
    static byte stageId;
    /**
     * menuSel moves between minMenu and maxMenu. minMenu is 1 when no game can be continued, which
     * puts entry 0 out of reach.
     */
    public static byte minMenu;
    public static byte menuSel;
    public static byte maxMenu;
    /**
     * Character index where the current help string resumes on the next page. It is -1 after the
     * last page of the string has been drawn.
     */
    public static int textOffset;
    /**
     * Help page group, from 0 to 2. It selects both the icon and string 14 + menuPhase.
     */
    public static int menuPhase;
    /**
     * Per-direction latches for the title menu, so that one press moves the selection by only one
     * step.
     */
    static boolean upHeld = false;
    static boolean downHeld = false;
    static boolean leftHeld = false;
    static boolean rightHeld = false;
    /**
     * Ten scores kept in descending order, paired by index with highNames. highSlot is the newest
     * entry, or 10 when the last score did not place.
     */
    public static int[] highScores;
    public static int highSlot;
    static String playerName;
    public static String[] highNames;
    /**
     * Counts down from 24 to 0 and then restarts. drawHighScores uses it to blink the entry at
     * highSlot.
     */
    public static int blinkTimer;
    /**
     * Name form shown while a new high score waits for its name. It is dropped once OK is pressed.
     */
    private static NameEntryForm nameForm;
    private static ScoreStore scoreStore;
    /**
     * Mutable 128x80 image used for several purposes in turn: title art, the world tile sheet
     * while tiles are being cut, the boss sheet during play, and the source of the not-available
     * strip.
     */
    static Image titleImage;
    /**
     * 3200 bytes, 128 columns by 25 rows, indexed as col + (row << 7). Spawn markers and animated
     * tiles are rewritten in place while the frame draws.
     */
    public static byte[] mapTiles;
    /**
     * Cycles 3, 2, 1, 0. Animated tiles advance only on phase 3, which is once every fourth frame.
     */
    static byte animPhase;
    /**
     * Shared counter with one meaning per state. On the title it counts down 400 to 0, with the
     * menu shown above 150 and the score table at 150 or below. During play it counts up and wraps
     * after 100, and it paces turret shots, blinking tiles and colour flicker.
     */
    static int timer;
    /**
     * While true the camera follows scrollX and scrollY toward a fixed target instead of following
     * the player.
     */
    public static boolean scrolling;
    /**
     * When set for a frame, the whole tile layer and the entity camera are shifted by a random 0
     * to 7 pixels. runGameFrame clears it after every frame.
     */
    public static boolean shakeFlag;
    /**
     * Map tile at the top-left of the view, derived every frame from the player or from the scroll
     * position.
     */
    public static int camTileX;
    public static int camTileY;
    /**
     * Number of tiles drawn per row and per column: one tile more than the screen needs, so that
     * partial tiles at both edges are covered.
     */
    public static int viewTilesW;
    public static int viewTilesH;
    /**
     * World pixel at the screen's top-left during play. On the splash screen camY holds the logo's
     * y position, and on the title it holds the curtain position.
     */
    public static int camX;
    public static int camY;
    /**
     * Sub-tile pixel shift of the tile grid, between 0 and -15, or -16 plus the screen remainder
     * when the view is pinned at the map edge.
     */
    static int offX;
    static int offY;
    /**
     * Scratch value for the tile being processed in the draw loop. It holds the value after
     * animation and substitution, not the raw map byte.
     */
    static int tileValue;
    /**
     * The title menu sets it to 0 or 50; loadScores restores the stored value. Sound counts as on
     * only when soundOn is set and the volume is not zero.
     */
    static int musicVolume = 50;
    static boolean soundOn = true;
    public static SoundPlayer soundPlayer;
    /**
     * Key codes of the left and right soft keys found by detectSoftKeys. A value of 0 means no key
     * was found, and keyPressed ignores it.
     */
    public static int softKeyLeft;
    public static int softKeyRight;
    /**
     * Player position at which the follow camera stops centring and pins the view to the right or
     * bottom edge of the map. Set by computeLayout.
     */
    static int maxCamX;
    static int maxCamY;
    /**
     * Pixel position the locked camera moves toward, one pixel per frame on each axis.
     */
    static int scrollTargetX;
    static int scrollTargetY;
    /**
     * Current locked-camera position in world pixels. It starts from the camera position at the
     * moment the lock begins, so the view does not jump.
     */
    static int scrollX;
    static int scrollY;
    /**
     * Horizontal wave state. shakeX swings between -3 and 3 once per frame, and each drawn row
     * continues the swing through shakeOffsetX and shakeStep, which gives a rippling row offset
     * while the player is swimming.
     */
    static int shakeOffsetX;
    static int shakeX;
    static int shakeStep;
    static int shakeDir;
    /**
     * Background colour of the play area. It moves toward the bgTarget values by 16 per channel
     * per frame.
     */
    static int bgB;
    static int bgG;
    static int bgR;
    static int bgTargetR;
    static int bgTargetB;
    static int bgTargetG;
    /**
     * 42 images of 16x16. Indexes 1 to 35 are cut from the world sheet, 36 to 39 are loaded
     * separately for stages below 3, and 41 is the block image; index 0 is never drawn, because
     * tile value 0 means empty.
     */
    static Image[] tileImages;
    /**
     * Enemy sprite sheets chosen by Enemy.variant. Index 0 is loaded once at startup; 1 to 5 are
     * reloaded per world.
     */
    static Image[] spriteImages;
    /**
     * Sheet of 8x8 glyphs, 16 per row. drawText, the HUD digits and icons, and the swimming
     * overlay are all drawn from it.
     */
    static Image fontImage;
    static Image playerImage;
    static Image bulletImage;
    static Image fxImage;
    /**
     * Index i holds section i of the "/loc" resource for i from 1 to 17. Index 0 and 18 to 21 stay
     * null.
     */
    public static final StringBuffer[] localeStrings = new StringBuffer[22];
    public static Font font;
    /**
     * Height of the tile area in pixels: screenHeight minus 10, capped at 160. Everything below it
     * belongs to the HUD.
     */
    public static int playHeight;
    public static ImageLoader images;
    /**
     * player carries per-instance state, while a large part of its position and mode lives in
     * static fields of Player.
     */
    static Player player;
    /**
     * Entity lists stepped each frame by the update methods, from the last index down to 0.
     */
    static ObjectList missiles;
    static ObjectList enemies;
    static ObjectList creatures;
    static ObjectList effects;

    public MainGameCanvas() throws IOException {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which are the only
        // source of the pressed flags.
        super(false);
        continueAvailable = false;
        state = 0;
        maxMenu = 4;
        redraw = true;
        // stateStart marks the start of the 2-second splash, and the same time seeds the random
        // generator.
        stateStart = System.currentTimeMillis();
        rng = new Random(stateStart);

        graphics = null;
        gameThread = null;
    }

    /**
     * Must run once after construction and before anything draws. The screen size read here is
     * used by the splash screen right away; the layout is computed later by showTitle.
     */
    final synchronized void initialize() {
        setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Vertical position of the splash logo: 22 pixels above the screen centre.
        camY = (screenHeight >> 1) - 22;
        images = new ImageLoader("/pal");
        // The score store is created and configured only on the first call, because the field is
        // static; a second initialize reuses it.
        if (scoreStore == null) {
            scoreStore = new ScoreStore();
            ScoreStore.setFlag(1);
            ScoreStore.setSecret("qwerty");
            ScoreStore.setLevel(1);
        }
        loadScores();
        startGameThread();
    }

    /**
     * The null check makes sure only one loop thread is ever started. running is set before start
     * so the first check in run passes.
     */
    public final void startGameThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            MainGameCanvas.running = true;
            gameThread.start();
        }
    }

    /**
     * Every frame runs one state step, flushes the off-screen buffer, then sleeps. A frame that
     * took under 44 ms sleeps 46 minus the elapsed time; for example, 30 ms of work sleeps 16 ms,
     * giving a 46 ms frame. A slower frame sleeps only 2 ms.
     */
    public final void run() {
        // The Graphics is taken here, so it belongs to the loop thread. Any draw helper called
        // before this line would find graphics null.
        MainGameCanvas.graphics = this.getGraphics();
        MainGameCanvas.lastFpsTime = System.currentTimeMillis();
        while (MainGameCanvas.running) {
            MainGameCanvas.frameStart = System.currentTimeMillis();
            if (MainGameCanvas.state == 3) {
                runGameFrame();
            } else {
                runState();
            }
            this.flushGraphics();

            MainGameCanvas.now = System.currentTimeMillis();
            if (MainGameCanvas.now - MainGameCanvas.lastFpsTime > 1000L) {
                MainGameCanvas.lastFpsTime = System.currentTimeMillis();
                MainGameCanvas.frameCount = 0;
            } else {
                MainGameCanvas.frameCount++;
            }
            int sleepMs;
            // The branch keeps sleepMs at 2 or more: at an elapsed time of 43 ms it is 3, and from
            // 44 ms onward it is the fixed 2.
            if (MainGameCanvas.now - MainGameCanvas.frameStart < 44L) {
                sleepMs = 46 - (int) (MainGameCanvas.now - MainGameCanvas.frameStart);
            } else {
                sleepMs = 2;
            }
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException err) {
            }
        }
    }

    /**
     * Runs one frame of every state except play. Each case redraws what it needs, reads the
     * pressed flags, and returns early when it changes state, so the new state starts on the next
     * frame.
     */
    public final void runState() {
        switch (MainGameCanvas.state) {
            case 0:
                MainGameCanvas.screenWidth = this.getWidth();
                MainGameCanvas.screenHeight = this.getHeight();
                MainGameCanvas.graphics.setColor(255, 255, 255);
                MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                MainGameCanvas.graphics.setColor(0, 0, 0);
                try {
                    // The logo is reloaded from its resource on every frame. A failed load is
                    // ignored, which leaves the white screen showing.
                    MainGameCanvas.graphics.drawImage(Image.createImage("/lg"), (MainGameCanvas.screenWidth >> 1) - 36, MainGameCanvas.camY, 0);

                } catch (IOException err) {
                }
                // After 2 seconds the remaining setup happens in the required order: soft-key
                // detection, image and string loading, then showTitle, which needs the loaded
                // images and strings.
                if (MainGameCanvas.now - MainGameCanvas.stateStart > 2000L) {
                    detectSoftKeys();
                    loadResources();
                    showTitle();
                    return;
                }
                break;
            case 1:
                int halfWidth = MainGameCanvas.screenWidth >> 1;

                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                MainGameCanvas.graphics.setColor(0, 0, 16);
                MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                // timer counts 400 down to 0 and then wraps to 400. With the 150 threshold below,
                // that gives 250 menu frames followed by 151 score-table frames.
                if (MainGameCanvas.timer > 0) {
                    MainGameCanvas.timer--;
                } else {
                    MainGameCanvas.timer = 400;
                }
                if (MainGameCanvas.blinkTimer > 0) {
                    MainGameCanvas.blinkTimer--;
                } else {
                    MainGameCanvas.blinkTimer = 24;
                }
                if (MainGameCanvas.timer > 150) {
                    // Fills the width with 8-pixel columns copied from the sheet's slice at x 120
                    // to 127: full width at 67 rows, and again right of the logo at 47 rows. The
                    // 128-pixel logo is then drawn over the centre.
                    for (int tileX = 0; tileX <= (MainGameCanvas.screenWidth >> 3) + 1; tileX++) {
                        MainGameCanvas.graphics.setClip(tileX << 3, 0, 8, 67);
                        MainGameCanvas.graphics.drawImage(titleImage, (tileX << 3) - 120, 0, 20);
                        MainGameCanvas.graphics.setClip((MainGameCanvas.screenWidth >> 1) + 64 + (tileX << 3), 0, 8, 47);
                        MainGameCanvas.graphics.drawImage(titleImage, (MainGameCanvas.screenWidth >> 1) + 64 + (tileX << 3) - 120, 0, 20);
                    }
                    MainGameCanvas.graphics.setClip(halfWidth - 64, 0, 128, 67);
                    MainGameCanvas.graphics.drawImage(titleImage, halfWidth - 64, 0, 20);
                    MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                    drawText("DEMO", 0, 0);

                    // Curtain reveal. showTitle puts camY at -32, and each frame draws 67 black
                    // bands of heights 1, 3, 5 and so on, separated by 2-pixel gaps, starting at
                    // camY. camY then moves down one pixel, until it reaches 67. The clip keeps
                    // the bands inside the top 67 rows.
                    if (MainGameCanvas.camY < 67) {
                        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, 67);
                        MainGameCanvas.graphics.setColor(0, 0, 0);
                        int stripY = MainGameCanvas.camY;

                        int stripH = 1;
                        for (int row = 0; row < 67; row++) {
                            MainGameCanvas.graphics.fillRect(0, stripY, MainGameCanvas.screenWidth, stripH);
                            stripH += 2;
                            stripY += stripH;
                        }
                        MainGameCanvas.camY++;
                    }

                    // Only the selected entry is drawn, centred at y 72. Entry 0 reads as Continue
                    // only when a game can be continued, and entry 3 shows the on or off label.
                    switch (MainGameCanvas.menuSel) {
                        case 0:
                            if (continueAvailable) {
                                drawText(MainGameCanvas.localeStrings[3].toString(), -1, 72);
                            } else {
                                drawText(MainGameCanvas.localeStrings[4].toString(), -1, 72);
                            }
                            break;
                        case 1:
                            drawText(MainGameCanvas.localeStrings[5].toString(), -1, 72);
                            break;
                        case 2:
                            drawText(MainGameCanvas.localeStrings[2].toString(), -1, 72);
                            break;
                        case 3:
                            if (soundOn && musicVolume != 0) {
                                drawText(MainGameCanvas.localeStrings[9].toString(), -1, 72);
                            } else {
                                drawText(MainGameCanvas.localeStrings[10].toString(), -1, 72);
                            }
                            break;
                        default:
                            drawText(MainGameCanvas.localeStrings[6].toString(), -1, 72);
                            break;
                    }
                    // On the sound entry, holding left or right keeps the menu up. The volume
                    // changes only on the second consecutive frame the key is held, because the
                    // held latch is set after the test. setVolume is called again on every frame
                    // while the key is down.
                    if (menuSel == 3) {
                        if (MainGameCanvas.LEFT_PRESSED) {
                            MainGameCanvas.timer = 300;
                            if (musicVolume > 0 && leftHeld) {
                                musicVolume = 0;
                            }
                            MainGameCanvas.leftHeld = true;
                            soundPlayer.setVolume(musicVolume);
                        } else {
                            MainGameCanvas.leftHeld = false;
                        }
                        if (MainGameCanvas.RIGHT_PRESSED) {
                            MainGameCanvas.timer = 300;
                            if (musicVolume < 50 && rightHeld) {
                                musicVolume = 50;
                            }
                            MainGameCanvas.rightHeld = true;
                            soundPlayer.setVolume(musicVolume);
                        } else {
                            MainGameCanvas.rightHeld = false;
                        }
                    }
                    // Up and down act once per press and are clamped to the range from minMenu to
                    // maxMenu. Any menu input resets timer to 300, so the score table does not
                    // take over while the player is browsing.
                    if (MainGameCanvas.UP_PRESSED) {
                        if (!upHeld) {
                            MainGameCanvas.timer = 300;
                            if (MainGameCanvas.menuSel > MainGameCanvas.minMenu) {
                                MainGameCanvas.menuSel--;
                            }
                            MainGameCanvas.upHeld = true;
                        }
                    } else {
                        MainGameCanvas.upHeld = false;
                    }
                    if (MainGameCanvas.DOWN_PRESSED) {
                        if (!downHeld) {
                            MainGameCanvas.timer = 300;
                            if (MainGameCanvas.menuSel < MainGameCanvas.maxMenu) {
                                MainGameCanvas.menuSel++;
                            }
                            MainGameCanvas.downHeld = true;
                        }
                    } else {
                        MainGameCanvas.downHeld = false;
                    }
                    // Fire picks the shown entry. Continue redraws the HUD and restarts the music
                    // through startLevel, keeping the map and entities as they were. New Game
                    // resets the player and goes through level setup. Help opens page group 0.
                    if (MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld) {
                        MainGameCanvas.fireHeld = true;
                        MainGameCanvas.timer = 300;
                        switch (MainGameCanvas.menuSel) {
                            case 0:
                                if (MainGameCanvas.continueAvailable) {
                                    System.gc();
                                    startLevel();
                                    MainGameCanvas.state = 3;
                                    return;
                                }
                                break;
                            case 1:
                                MainGameCanvas.worldId = 1;
                                MainGameCanvas.stageId = 1;
                                MainGameCanvas.needLoadMap = true;
                                MainGameCanvas.player.reset();
                                MainGameCanvas.menuSel = 0;
                                MainGameCanvas.state = 2;
                                MainGameCanvas.redraw = true;
                                return;
                            case 2:
                                MainGameCanvas.menuPhase = 0;
                                MainGameCanvas.textOffset = 0;
                                MainGameCanvas.state = 5;
                                MainGameCanvas.redraw = true;
                                MainGameCanvas.menuSel = 0;
                                MainGameCanvas.timer = 0;
                                return;
                            case 3:
                                // The volume toggles between 50 and 0. soundOn flips only when it
                                // disagrees with the new volume; for example, volume 50 with sound
                                // on becomes volume 0, soundOn false, and the music stops. Turning
                                // sound on plays the intro to its end before looping.
                                if (musicVolume < 50) {
                                    musicVolume = 50;
                                } else {
                                    musicVolume = 0;
                                }
                                if (soundOn && musicVolume == 0 || !soundOn && musicVolume != 0) {
                                    soundOn = !soundOn;
                                    if (!soundOn) {
                                        soundPlayer.stop();
                                        return;
                                    }
                                    soundPlayer.play("/in");
                                    while (!soundPlayer.isDone()) {
                                    }
                                    soundPlayer.loop(-1);
                                    return;
                                }
                                break;
                            // The last entry, maxMenu 4, opens the closing screen. stateStart is
                            // reset here so that screen's 5.5-second wait starts now.
                            default:
                                MainGameCanvas.state = 99;
                                MainGameCanvas.stateStart = System.currentTimeMillis();
                                return;
                        }
                    }
                    break;
                }
                // Score-table phase. Any direction, or a fresh press of fire, brings the menu back
                // by raising timer to 300. fireHeld is set even for a direction key.
                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                drawHighScores();
                if (MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld || MainGameCanvas.LEFT_PRESSED || MainGameCanvas.RIGHT_PRESSED || MainGameCanvas.UP_PRESSED || MainGameCanvas.DOWN_PRESSED) {
                    MainGameCanvas.fireHeld = true;
                    MainGameCanvas.timer = 300;
                    return;
                }
                break;
            case 2:
                // Level setup takes a single frame and always ends in state 3. The entity lists
                // are emptied first, so nothing from the previous level carries over.
                clearEntities();
                System.gc();
                // Tile and sprite images are rebuilt only after New Game. initLevel then loads the
                // map, places the player and takes the exit position from the map markers.
                if (MainGameCanvas.needLoadMap) {
                    loadStageImages();
                }
                MainGameCanvas.needLoadMap = false;
                initLevel();
                MainGameCanvas.offX = 0;
                MainGameCanvas.offY = 0;
                MainGameCanvas.animPhase = 0;
                MainGameCanvas.continueAvailable = true;
                MainGameCanvas.state = 3;
                MainGameCanvas.shakeX = 3;
                MainGameCanvas.shakeDir = -1;
                // The play background starts black and fades toward the target chosen here: a blue
                // for world 1 stage 1 and black for every other case listed.
                MainGameCanvas.bgR = 0;
                MainGameCanvas.bgG = 0;
                MainGameCanvas.bgB = 0;
                switch (MainGameCanvas.worldId) {
                    case 1:
                        if (MainGameCanvas.stageId == 1) {
                            MainGameCanvas.bgTargetR = 8;
                            MainGameCanvas.bgTargetG = 128;
                            MainGameCanvas.bgTargetB = 255;
                            break;
                        } else {
                            MainGameCanvas.bgTargetR = 0;
                            MainGameCanvas.bgTargetG = 0;
                            MainGameCanvas.bgTargetB = 0;
                            break;
                        }
                    case 2:
                        MainGameCanvas.bgTargetR = 0;
                        MainGameCanvas.bgTargetG = 0;
                        MainGameCanvas.bgTargetB = 0;
                        break;
                    case 3:
                        MainGameCanvas.bgTargetR = 0;
                        MainGameCanvas.bgTargetG = 0;
                        MainGameCanvas.bgTargetB = 0;
                        break;
                }

                MainGameCanvas.scrolling = false;
                MainGameCanvas.shakeFlag = false;
                // startLevel draws the HUD, loads the boss sheet into titleImage and starts the
                // tune. It runs after loadStageImages, so the tile sheet has already been cut
                // before titleImage is overwritten.
                startLevel();
                MainGameCanvas.scrollTargetX = 0;
                MainGameCanvas.scrollTargetY = 0;
                // Directions held through loading are cleared, so the player does not start
                // moving. FIRE_PRESSED is left as it is.
                MainGameCanvas.LEFT_PRESSED = false;
                MainGameCanvas.RIGHT_PRESSED = false;
                MainGameCanvas.UP_PRESSED = false;
                MainGameCanvas.DOWN_PRESSED = false;
                return;
            case 4:
                // The name is taken from the score store only after it reports done, which follows
                // commandAction's commit. It is cut to 6 characters to fit the score line.
                if (scoreStore.done) {
                    MainGameCanvas.highNames[MainGameCanvas.highSlot] = ScoreStore.enteredName;
                    if (MainGameCanvas.highNames[MainGameCanvas.highSlot].length() > 6) {
                        MainGameCanvas.highNames[MainGameCanvas.highSlot] = MainGameCanvas.highNames[MainGameCanvas.highSlot].substring(0, 6);
                    }
                    saveScores();
                    showTitle();
                    // timer 150 is not above 150, so the title opens directly on the score table
                    // with the new entry blinking.
                    MainGameCanvas.timer = 150;
                    return;
                }
                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                MainGameCanvas.graphics.setColor(0, 0, 64);
                MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                drawText(MainGameCanvas.localeStrings[11].toString(), -1, 72);
                return;
            case 5:
                // The help box is drawn only when redraw is set, so one page stays on screen
                // without being repainted. The box is 64 pixels tall and placed 36 pixels above
                // the vertical centre.
                if (MainGameCanvas.redraw) {
                    MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                    MainGameCanvas.graphics.setColor(0, 0, 0);
                    MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                    int boxY = (MainGameCanvas.screenHeight >> 1) - 36;

                    MainGameCanvas.graphics.setColor(255, 255, 255);
                    MainGameCanvas.graphics.fillRoundRect(5, boxY, MainGameCanvas.screenWidth - 10, 64, 4, 4);
                    MainGameCanvas.graphics.setColor(89, 131, 243);
                    MainGameCanvas.graphics.fillRoundRect(7, boxY + 2, MainGameCanvas.screenWidth - 14, 60, 4, 4);
                    MainGameCanvas.graphics.setColor(0, 0, 0);
                    MainGameCanvas.graphics.drawRoundRect(6, boxY + 1, MainGameCanvas.screenWidth - 14, 59, 4, 4);
                    switch (MainGameCanvas.menuPhase) {
                        case 0:
                            clipToPlay(5, boxY + 16, 24, 11);
                            MainGameCanvas.graphics.drawImage(MainGameCanvas.playerImage, 5, boxY + 2, 20);
                            clipToPlay(5, boxY + 3, 24, 14);
                            MainGameCanvas.graphics.drawImage(MainGameCanvas.playerImage, 5, boxY + 3, 20);
                            break;
                        case 1:
                            clipToPlay(9, boxY + 4, 16, 16);
                            MainGameCanvas.graphics.drawImage(MainGameCanvas.tileImages[41], 9, boxY + 4, 20);
                            break;
                        case 2:
                            clipToPlay(9, boxY + 4, 16, 16);
                            MainGameCanvas.graphics.drawImage(MainGameCanvas.bulletImage, -55, boxY - 12, 20);
                            break;
                    }
                    // drawWrappedText returns where the next page resumes, or -1 when the string
                    // is finished. That value drives the fire handling below.
                    MainGameCanvas.textOffset = drawWrappedText(13, boxY, 14 + MainGameCanvas.menuPhase, MainGameCanvas.screenWidth - 16, 62, MainGameCanvas.textOffset);
                    MainGameCanvas.redraw = false;
                }
                if (MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld) {
                    MainGameCanvas.fireHeld = true;
                    // A non-negative offset means more text remains, so fire shows the next page
                    // of the same string. Otherwise fire moves to the next group, and after group
                    // 2 it returns to the title.
                    if (MainGameCanvas.textOffset >= 0) {
                        MainGameCanvas.redraw = true;
                        return;
                    }
                    if (MainGameCanvas.menuPhase < 2) {
                        MainGameCanvas.menuPhase++;
                        MainGameCanvas.textOffset = 0;
                        MainGameCanvas.redraw = true;
                        return;
                    }
                    showTitle();
                    return;
                }
                break;
            case 6:
                // Not-available notice. Fire returns to state 1 directly, without calling
                // showTitle, so the title timers and image continue from where they were.
                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                clearScreen();
                drawText("NOT AVAILABLE", -1, (MainGameCanvas.screenHeight >> 1) - 16);
                drawText("IN DEMO", -1, (MainGameCanvas.screenHeight >> 1) - 8);
                MainGameCanvas.graphics.setClip((MainGameCanvas.screenWidth >> 1) - 46, (MainGameCanvas.screenHeight >> 1) + 8, 93, 5);
                MainGameCanvas.graphics.drawImage(titleImage, (MainGameCanvas.screenWidth >> 1) - 46, (MainGameCanvas.screenHeight >> 1) - 51, 20);

                if (MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld) {
                    MainGameCanvas.fireHeld = true;
                    MainGameCanvas.state = 1;
                    return;
                }
                break;
            case 8:
                // Game-over choices: UP goes through checkHighScore, which leads to name entry or
                // the title, and DOWN saves and returns to the title. Both leave state 8 at once,
                // so holding the key acts only once.
                if (MainGameCanvas.redraw) {
                    MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                    MainGameCanvas.graphics.setColor(0, 0, 64);
                    MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                    int lineY = (MainGameCanvas.screenHeight >> 1) - 32;
                    drawText(MainGameCanvas.localeStrings[12].toString(), -1, lineY + 4);
                    drawText(MainGameCanvas.localeStrings[17].toString(), -1, lineY + 12);
                }
                if (MainGameCanvas.UP_PRESSED) {
                    checkHighScore();
                }
                if (MainGameCanvas.DOWN_PRESSED) {
                    saveScores();
                    showTitle();
                    return;
                }
                break;
            case 99:
                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                MainGameCanvas.graphics.setColor(0, 0, 0);
                MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
                drawText("GET THE FULL GAME!", -1, 16);
                drawText("MORE LEVELS", -1, 24);
                drawText("MORE FUN", -1, 32);
                drawText("WWW.GAMESTUDIO.EXAMPLE", -1, 48);
                drawText("OR", -1, 56);
                drawText("WAP.GAMESTUDIO.EXAMPLE", -1, 64);
                // The closing screen ignores fire for the first 5.5 seconds. After that, a fresh
                // press saves the scores and ends the application.
                if (MainGameCanvas.now - MainGameCanvas.stateStart > 5500L && MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld) {
                    saveScores();
                    midlet.exitApp();
                }
                break;
        }
    }

    /**
     * One frame of play. In order, it fades the background, chooses the camera, scans and draws
     * the visible tiles (animating them and spawning entities from markers), applies the rope and
     * the input, steps the player and the entity lists, then draws the HUD.
     */
    public final void runGameFrame() {
        // Each channel moves 16 toward its target and is clamped on arrival; for example, green
        // goes from 0 to 128 in 8 frames.
        if (MainGameCanvas.bgR < MainGameCanvas.bgTargetR) {
            MainGameCanvas.bgR += 16;
            if (MainGameCanvas.bgR > MainGameCanvas.bgTargetR) {
                MainGameCanvas.bgR = MainGameCanvas.bgTargetR;
            }
        } else if (MainGameCanvas.bgR > MainGameCanvas.bgTargetR) {
            MainGameCanvas.bgR -= 16;
            if (MainGameCanvas.bgR < MainGameCanvas.bgTargetR) {
                MainGameCanvas.bgR = MainGameCanvas.bgTargetR;
            }
        }
        if (MainGameCanvas.bgG < MainGameCanvas.bgTargetG) {
            MainGameCanvas.bgG += 16;
            if (MainGameCanvas.bgG > MainGameCanvas.bgTargetG) {
                MainGameCanvas.bgG = MainGameCanvas.bgTargetG;
            }
        } else if (MainGameCanvas.bgG > MainGameCanvas.bgTargetG) {
            MainGameCanvas.bgG -= 16;
            if (MainGameCanvas.bgG < MainGameCanvas.bgTargetG) {
                MainGameCanvas.bgG = MainGameCanvas.bgTargetG;
            }
        }
        if (MainGameCanvas.bgB < MainGameCanvas.bgTargetB) {
            MainGameCanvas.bgB += 16;
            if (MainGameCanvas.bgB > MainGameCanvas.bgTargetB) {
                MainGameCanvas.bgB = MainGameCanvas.bgTargetB;
            }
        } else if (MainGameCanvas.bgB > MainGameCanvas.bgTargetB) {
            MainGameCanvas.bgB -= 16;
            if (MainGameCanvas.bgB < MainGameCanvas.bgTargetB) {
                MainGameCanvas.bgB = MainGameCanvas.bgTargetB;
            }
        }
        if (MainGameCanvas.animPhase > 0) {
            MainGameCanvas.animPhase--;
        } else {
            MainGameCanvas.animPhase = 3;
        }
        // Above 100 the counter wraps to 0, so the score digits are redrawn once every 101 frames
        // rather than on every frame.
        MainGameCanvas.timer++;
        if (MainGameCanvas.timer > 100) {
            MainGameCanvas.timer = 0;
            drawCounters();
        }
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.playHeight);
        MainGameCanvas.graphics.setColor(MainGameCanvas.bgR, MainGameCanvas.bgG, MainGameCanvas.bgB);
        MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.playHeight);
        // Locked camera: the scroll moves one pixel per axis per frame, and the tile position and
        // sub-tile shift are split from it. For example, scrollX 1890 gives camTileX 118 and offX
        // -2. The player is held between the target's left edge and one screen width to its right.
        if (MainGameCanvas.scrolling) {
            if (MainGameCanvas.scrollX < MainGameCanvas.scrollTargetX) {
                MainGameCanvas.scrollX++;
            } else if (MainGameCanvas.scrollX > MainGameCanvas.scrollTargetX) {
                MainGameCanvas.scrollX--;
            }
            if (MainGameCanvas.scrollY < MainGameCanvas.scrollTargetY) {
                MainGameCanvas.scrollY++;
            } else if (MainGameCanvas.scrollY > MainGameCanvas.scrollTargetY) {
                MainGameCanvas.scrollY--;
            }
            MainGameCanvas.camTileX = MainGameCanvas.scrollX >> 4;
            MainGameCanvas.camTileY = MainGameCanvas.scrollY >> 4;
            MainGameCanvas.offX = -(MainGameCanvas.scrollX & 0xf);
            MainGameCanvas.offY = -(MainGameCanvas.scrollY & 0xf);
            if (Player.posX < MainGameCanvas.scrollTargetX) {
                Player.posX = MainGameCanvas.scrollTargetX;
            }
            if (Player.posX > MainGameCanvas.scrollTargetX + MainGameCanvas.screenWidth) {
                Player.posX = MainGameCanvas.scrollTargetX + MainGameCanvas.screenWidth;
            }
        } else {
            // Follow camera: the player's tile is placed 2 columns right and 1 row down from the
            // view centre. At the far edges the view is pinned: with a 176-pixel screen,
            // viewTilesW is 13, so camTileX becomes 115 and offX -16 once posX reaches maxCamX.
            MainGameCanvas.camTileX = (Player.posX >> 4) - (MainGameCanvas.viewTilesW >> 1) + 2;
            MainGameCanvas.camTileY = (Player.posY >> 4) - (MainGameCanvas.viewTilesH >> 1) + 1;
            if (MainGameCanvas.camTileX < 0) {
                MainGameCanvas.camTileX = 0;
            } else if (Player.posX >= MainGameCanvas.maxCamX) {
                MainGameCanvas.camTileX = 128 - MainGameCanvas.viewTilesW;
                MainGameCanvas.offX = -16 + (MainGameCanvas.screenWidth - (MainGameCanvas.screenWidth >> 4 << 4));
            } else {
                MainGameCanvas.offX = -(Player.posX & 0xf);
            }
            if (MainGameCanvas.camTileY < 0) {
                MainGameCanvas.camTileY = 0;
            } else if (Player.posY >= MainGameCanvas.maxCamY) {
                MainGameCanvas.camTileY = 25 - MainGameCanvas.viewTilesH;
                MainGameCanvas.offY = -16 + (MainGameCanvas.screenHeight - (MainGameCanvas.screenHeight >> 4 << 4));
            } else {
                MainGameCanvas.offY = -(Player.posY & 0xf);
            }
        }
        int jitter = 0;
        // The frame-level wave phase moves one step, bouncing at plus or minus 3. Each row below
        // then continues from it, so neighbouring rows are offset by different amounts.
        MainGameCanvas.shakeX += MainGameCanvas.shakeDir;
        if (MainGameCanvas.shakeX < -2 || MainGameCanvas.shakeX > 2) {
            MainGameCanvas.shakeDir = -MainGameCanvas.shakeDir;
        }
        MainGameCanvas.shakeOffsetX = MainGameCanvas.shakeX;
        MainGameCanvas.shakeStep = MainGameCanvas.shakeDir;
        int baseY = MainGameCanvas.offY + (MainGameCanvas.viewTilesH << 4);
        if (MainGameCanvas.shakeFlag) {
            // Shifting left by one and then right by one unsigned clears the sign bit, so the
            // modulo gives a jitter from 0 to 7.
            jitter = (rng.nextInt() << 1 >>> 1) % 8;
        }
        int rowY = baseY + jitter;
        int row = MainGameCanvas.viewTilesH;
        // Rows are drawn bottom to top and columns right to left, with rowY and drawX starting one
        // tile past the end and stepping back 16 pixels before each use.
        while (--row >= 0) {
            int tileRow = row + MainGameCanvas.camTileY;
            rowY -= 16;
            MainGameCanvas.shakeOffsetX += MainGameCanvas.shakeStep;
            if (MainGameCanvas.shakeOffsetX < -2 || MainGameCanvas.shakeOffsetX > 2) {
                MainGameCanvas.shakeStep = -MainGameCanvas.shakeStep;
            }
            int drawX = MainGameCanvas.offX + (MainGameCanvas.viewTilesW << 4);
            if (Player.swimming) {
                drawX += MainGameCanvas.shakeOffsetX;
            }
            if (MainGameCanvas.shakeFlag) {
                drawX += jitter;
            }
            int col = MainGameCanvas.viewTilesW;
            while (--col >= 0) {
                drawX -= 16;
                int tileCol;
                int mapIdx = (tileCol = MainGameCanvas.camTileX + col) + (tileRow << 7);
                MainGameCanvas.tileValue = MainGameCanvas.mapTiles[mapIdx];
                if (MainGameCanvas.tileValue != 0) {
                    // Animated tiles advance one step every fourth frame, cycling 1, 2, 3, 4 and
                    // 5, 6, 7, 8. The advanced value is written back to the map below, so the
                    // animation persists.
                    if (MainGameCanvas.tileValue > 0 && MainGameCanvas.tileValue < 9 && MainGameCanvas.animPhase == 3) {
                        MainGameCanvas.tileValue++;
                        if (MainGameCanvas.tileValue == 5) {
                            MainGameCanvas.tileValue = 1;
                        }
                        if (MainGameCanvas.tileValue == 9) {
                            MainGameCanvas.tileValue = 5;
                        }
                    } else if (MainGameCanvas.tileValue > 10 && MainGameCanvas.tileValue < 14) {
                        int shotDirX;
                        if (Player.posX < (tileCol << 4) - 8) {
                            MainGameCanvas.tileValue = 11;
                            shotDirX = -2;
                        } else if (Player.posX > (tileCol << 4) + 8) {
                            MainGameCanvas.tileValue = 13;
                            shotDirX = 2;
                        } else {
                            MainGameCanvas.tileValue = 12;
                            shotDirX = 0;
                        }
                        if (MainGameCanvas.timer % 10 == 0 && shotDirX != 0) {
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.FLAME, tileCol << 4, (tileRow << 4) + 1, shotDirX, 0, 0, 0, 1));
                        }
                    } else if (MainGameCanvas.tileValue > 13 && MainGameCanvas.tileValue < 17) {
                        int shotDirX;
                        if (Player.posX < (tileCol << 4) - 8) {
                            MainGameCanvas.tileValue = 14;
                            shotDirX = -2;
                        } else if (Player.posX > (tileCol << 4) + 8) {
                            MainGameCanvas.tileValue = 16;
                            shotDirX = 2;
                        } else {
                            MainGameCanvas.tileValue = 15;
                            shotDirX = 0;
                        }
                        if (MainGameCanvas.timer % 10 == 0 && shotDirX != 0) {
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.FLAME, tileCol << 4, (tileRow << 4) + 16, shotDirX, 0, 0, 0, 1));
                        }
                    }
                    // Spawn markers. 51 always spawns a creature. 52 spawns one only when the
                    // player is within 64 pixels horizontally and the row is visible above the
                    // bottom view row, and is drawn from the bullet sheet until then. 53, 54, 62,
                    // 63, 64 and 68 each add an enemy with a fixed type. For 63 the type depends
                    // on the world, and other worlds add nothing.
                    switch (MainGameCanvas.tileValue) {
                        case 51:
                            MainGameCanvas.creatures.add(new Creature(tileCol << 4, tileRow << 4, 9, rng, 0));
                            MainGameCanvas.tileValue = 0;
                            break;
                        case 52:
                            if (tileCol << 4 > Player.posX - 64 && tileCol << 4 < Player.posX + 64 && tileRow >= MainGameCanvas.camTileY && tileRow < MainGameCanvas.camTileY + MainGameCanvas.viewTilesH - 1) {
                                MainGameCanvas.creatures.add(new Creature(tileCol << 4, tileRow << 4, 7, rng, 0));
                                MainGameCanvas.tileValue = 0;
                            } else {
                                clipToPlay(drawX, rowY, 16, 16);
                                MainGameCanvas.graphics.drawImage(MainGameCanvas.bulletImage, drawX - 64, rowY - 16, 20);
                                MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.playHeight);
                            }
                            break;
                        case 53:
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 0, 1));
                            break;
                        case 54:
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 1, 2));
                            break;
                        case 62:
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 2, 3));
                            break;
                        case 63:
                            if (MainGameCanvas.worldId == 2) {
                                MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 4, 4));
                            } else if (MainGameCanvas.worldId == 3) {
                                MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 3, 3));
                            }
                            break;
                        case 64:
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 5, 4));
                            break;
                        // Boss triggers. Each one locks the camera: scrolling starts from the
                        // current view and moves toward a per-world target, a boss enemy with
                        // parameter 100 is added, and the boss tune replaces the level music.
                        case 65:
                            MainGameCanvas.scrolling = true;
                            MainGameCanvas.scrollX = (MainGameCanvas.camTileX << 4) - MainGameCanvas.offX;
                            MainGameCanvas.scrollY = (MainGameCanvas.camTileY << 4) - MainGameCanvas.offY;
                            if (MainGameCanvas.worldId == 1) {
                                MainGameCanvas.scrollTargetX = 2016 - MainGameCanvas.screenWidth;
                                MainGameCanvas.scrollTargetY = 0;
                                MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 10, 100));
                            } else if (MainGameCanvas.worldId == 2) {
                                MainGameCanvas.scrollTargetX = 1720 - MainGameCanvas.screenWidth;
                                MainGameCanvas.scrollTargetY = 288 - MainGameCanvas.playHeight;
                                MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 11, 100));
                            } else if (MainGameCanvas.worldId == 3) {
                                MainGameCanvas.scrollTargetX = 1800 - MainGameCanvas.screenWidth;
                                MainGameCanvas.scrollTargetY = 368 - MainGameCanvas.playHeight;
                                MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 12, 100));
                            }
                            if (soundOn) {
                                soundPlayer.play("/b");
                                while (!soundPlayer.isDone()) {
                                }
                                soundPlayer.loop(-1);
                            }
                            break;
                        case 66:
                            MainGameCanvas.scrolling = true;
                            MainGameCanvas.scrollTargetX = 1488 - MainGameCanvas.screenWidth;
                            MainGameCanvas.scrollTargetY = 376 - MainGameCanvas.playHeight;
                            MainGameCanvas.scrollX = (MainGameCanvas.camTileX << 4) - MainGameCanvas.offX;
                            MainGameCanvas.scrollY = (MainGameCanvas.camTileY << 4) - MainGameCanvas.offY;
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 9, 100));
                            if (soundOn) {
                                soundPlayer.play("/b");
                                while (!soundPlayer.isDone()) {
                                }
                                soundPlayer.loop(-1);
                            }
                            break;
                        case 68:
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 6, 5));
                            break;
                    }
                    // Values 55 to 61 become a type-8 enemy carrying the tile value, once the
                    // player is within 64 pixels on both axes; only then is the marker erased.
                    // Every other value above 52 is written back as 0, so each spawn marker in
                    // view fires exactly once.
                    if (MainGameCanvas.tileValue > 54 && MainGameCanvas.tileValue < 62) {
                        if (tileCol << 4 > Player.posX - 64 && tileCol << 4 < Player.posX + 64 && tileRow << 4 > Player.posY - 64 && tileRow << 4 < Player.posY + 64) {
                            MainGameCanvas.enemies.add(new Enemy(tileCol, tileRow, (byte) 8, MainGameCanvas.tileValue));
                            MainGameCanvas.mapTiles[mapIdx] = 0;
                        }
                        MainGameCanvas.tileValue = 0;
                    } else {
                        if (MainGameCanvas.tileValue > 52) {
                            MainGameCanvas.tileValue = 0;
                        }
                        MainGameCanvas.mapTiles[mapIdx] = (byte) MainGameCanvas.tileValue;
                    }
                    // Tiles 1 to 4 are hidden for the first 25 of every 50 timer values, a blink
                    // that does not change the map.
                    if (MainGameCanvas.tileValue > 0 && MainGameCanvas.tileValue < 5 && MainGameCanvas.timer % 50 < 25) {
                        MainGameCanvas.tileValue = 0;
                    }
                    // 47 borrows the image of the tile below it, and 48 and 49 borrow the tile to
                    // their right. After that substitution any value above 40 is left undrawn.
                    if (MainGameCanvas.tileValue == 47) {
                        MainGameCanvas.tileValue = MainGameCanvas.mapTiles[mapIdx + 128];
                    }
                    if (MainGameCanvas.tileValue == 48 || MainGameCanvas.tileValue == 49) {
                        MainGameCanvas.tileValue = MainGameCanvas.mapTiles[mapIdx + 1];
                    }
                    if (MainGameCanvas.tileValue > 40) {
                        MainGameCanvas.tileValue = 0;
                    }
                    if (MainGameCanvas.tileValue != 0) {
                        MainGameCanvas.graphics.drawImage(MainGameCanvas.tileImages[MainGameCanvas.tileValue], drawX, rowY, 20);
                    }
                }
            }
        }
        MainGameCanvas.shakeFlag = false;
        // World pixel of the screen's top-left. For example, camTileX 10 with offX -5 gives camX
        // 165. Jitter is subtracted from camY so the entities shake together with the tiles.
        MainGameCanvas.camX = (MainGameCanvas.camTileX << 4) - MainGameCanvas.offX;
        MainGameCanvas.camY = (MainGameCanvas.camTileY << 4) - MainGameCanvas.offY - jitter;
        if (Player.onRope) {
            Player.updateRope();
            // While on the rope, two player-owned missiles are added each frame, one per rope
            // segment. Each is given that segment's top position and its length.
            MainGameCanvas.missiles.add(new Missile(Missile.BY_PLAYER, Missile.ROCK, Player.ropeX, Player.ropeTop, 0, 0, 0, 0, Player.ropeBottom - Player.ropeTop));
            MainGameCanvas.missiles.add(new Missile(Missile.BY_PLAYER, Missile.ROCK, Player.ropeX2, Player.ropeTop2, 0, 0, 0, 0, Player.ropeBottom2 - Player.ropeTop2));
            Player.drawRope(MainGameCanvas.graphics, MainGameCanvas.camX, MainGameCanvas.camY);
        }
        // Horizontal input stops driving the player once the exit is reached, and the last moveX
        // stays in effect.
        if (!MainGameCanvas.player.exitReached) {
            if (MainGameCanvas.LEFT_PRESSED) {
                MainGameCanvas.player.moveX = -3;
            } else if (MainGameCanvas.RIGHT_PRESSED) {
                MainGameCanvas.player.moveX = 3;
            } else {
                MainGameCanvas.player.moveX = 0;
            }
        }
        // On stage 3 the background target is re-rolled every fourth frame, unless the target red
        // is 120. The new target has red 25 to 40, green 9 to 16 and blue 1 to 8, and the fade
        // above follows it.
        if (MainGameCanvas.stageId == 3 && MainGameCanvas.bgTargetR != 120 && MainGameCanvas.timer % 4 == 0) {
            MainGameCanvas.bgTargetR = 40 - (rng.nextInt() << 1 >>> 1) % 16;
            MainGameCanvas.bgTargetG = 16 - (rng.nextInt() << 1 >>> 1) % 8;
            MainGameCanvas.bgTargetB = 8 - (rng.nextInt() << 1 >>> 1) % 8;
        }
        // Swimming: up or down sets a vertical speed of 3, and with neither key held the speed
        // decays by 1 per frame toward 0. While the target red is non-zero, the background target
        // is re-rolled every fourth frame to a dim blue.
        if (Player.swimming) {
            if (MainGameCanvas.bgTargetR != 0 && MainGameCanvas.timer % 4 == 0) {
                MainGameCanvas.bgTargetR = 16 - (rng.nextInt() << 1 >>> 1) % 8;
                MainGameCanvas.bgTargetG = 16 - (rng.nextInt() << 1 >>> 1) % 8;
                MainGameCanvas.bgTargetB = 32 - (rng.nextInt() << 1 >>> 1) % 16;
            }
            Player.ducking = false;
            if (MainGameCanvas.UP_PRESSED && MainGameCanvas.player.jumpCooldown == 0) {
                MainGameCanvas.player.velY = -3;
            } else if (MainGameCanvas.DOWN_PRESSED) {
                MainGameCanvas.player.velY = 3;
            } else if (MainGameCanvas.player.velY > 0) {
                MainGameCanvas.player.velY--;
            } else if (MainGameCanvas.player.velY < 0) {
                MainGameCanvas.player.velY++;
            }
        } else {
            // On land, up gives an upward speed of 13 when jumping is allowed. The player ducks
            // only when down is held, jumping is allowed, and there is no horizontal movement.
            if (MainGameCanvas.UP_PRESSED && MainGameCanvas.player.canJump) {
                MainGameCanvas.player.velY = -13;
            }
            Player.ducking = false;
            if (MainGameCanvas.DOWN_PRESSED && MainGameCanvas.player.canJump && MainGameCanvas.player.moveX == 0) {
                Player.ducking = true;
            }
        }
        // One shot per fire press, never while on the rope and never while dying. The coin digit
        // is redrawn right after Player.shoot.
        if (MainGameCanvas.FIRE_PRESSED && !MainGameCanvas.fireHeld && !Player.onRope && MainGameCanvas.player.deathTimer == 0) {
            Player.shoot();
            MainGameCanvas.fireHeld = true;
            drawCoins();
        }
        Player.checkShots(MainGameCanvas.missiles);
        // An exception from the player or entity steps is printed and the rest of this block is
        // skipped. The HUD below is still drawn, so the frame is completed.
        try {
            MainGameCanvas.player.update(MainGameCanvas.camTileX, MainGameCanvas.viewTilesW);
            if (MainGameCanvas.player.sparkTimer > 0 && MainGameCanvas.timer % 4 == 0) {
                MainGameCanvas.effects.add(new Effect(Player.posX + (rng.nextInt() << 1 >>> 1) % 8, Player.posY + (rng.nextInt() << 1 >>> 1) % 8, (byte) 2));
            }
            int playerDrawX = Player.posX - MainGameCanvas.camX;
            int playerDrawY = Player.posY - MainGameCanvas.camY;
            if (MainGameCanvas.player.deathTimer != 0) {
                MainGameCanvas.effects.add(new Effect(Player.posX + (rng.nextInt() << 1 >>> 1) % 16, Player.posY + (rng.nextInt() << 1 >>> 1) % 16, (byte) 0));
                // Game over begins once the death countdown is below 2 with no lives left. Until
                // then, each frame adds a random explosion effect near the player.
                if (MainGameCanvas.player.deathTimer < 2 && MainGameCanvas.player.lives == 0) {
                    MainGameCanvas.continueAvailable = false;
                    MainGameCanvas.state = 8;
                }
            } else {
                // The player is drawn in two clipped parts: legs 13 pixels down, then the 14-pixel
                // torso, which is lowered by 7 pixels when ducking. spriteOffX selects the facing
                // column of the sheet.
                clipToPlay(playerDrawX, playerDrawY + 13, 24, 11);
                MainGameCanvas.graphics.drawImage(MainGameCanvas.playerImage, playerDrawX - MainGameCanvas.player.spriteOffX, playerDrawY + 13 - MainGameCanvas.player.spriteOffY, 20);
                if (Player.ducking) {
                    clipToPlay(playerDrawX, playerDrawY + 7, 24, 14);
                    MainGameCanvas.graphics.drawImage(MainGameCanvas.playerImage, playerDrawX - MainGameCanvas.player.spriteOffX, playerDrawY + 7, 20);
                } else {
                    clipToPlay(playerDrawX, playerDrawY, 24, 14);
                    MainGameCanvas.graphics.drawImage(MainGameCanvas.playerImage, playerDrawX - MainGameCanvas.player.spriteOffX, playerDrawY, 20);
                }
                if (Player.swimming) {
                    clipToPlay(playerDrawX + 4, playerDrawY, 17, 10);
                    if (MainGameCanvas.player.spriteOffX == 24) {
                        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, playerDrawX - 107, playerDrawY - 32, 20);
                    } else {
                        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, playerDrawX - 90, playerDrawY - 32, 20);
                    }
                }
            }
            if (MainGameCanvas.player.exitReached) {
                if (MainGameCanvas.stageId == 2 && MainGameCanvas.worldId == 3) {
                    drawText(MainGameCanvas.localeStrings[13].toString(), -1, (MainGameCanvas.screenHeight >> 1) - 4);
                } else {
                    drawText(MainGameCanvas.localeStrings[8].toString(), -1, (MainGameCanvas.screenHeight >> 1) - 4);
                }
                // After reaching the exit, the player is walked off screen. More than 16 pixels
                // past the right edge, or 24 past the left, ends the level through die and state
                // 8.
                if (Player.posX - MainGameCanvas.camX > MainGameCanvas.screenWidth + 16 || Player.posX - MainGameCanvas.camX < -24) {
                    MainGameCanvas.player.die();
                    MainGameCanvas.state = 8;
                }
            }
            // Enemies are tested against the missile list before missiles move this frame, and
            // creatures are tested after, so they use the moved positions.
            updateEnemies();
            updateMissiles();
            updateCreatures();
            updateEffects();
            if (MainGameCanvas.player.lives == 0) {
                drawText(MainGameCanvas.localeStrings[1].toString(), -1, (MainGameCanvas.screenHeight >> 1) - MainGameCanvas.player.deathTimer);
            }
        } catch (Exception err) {
            System.out.println("GameLoop(Exception)" + err);
        }
        // The icons are redrawn only when the HUD row lies within 10 pixels below the play area.
        // The health bar is redrawn on every frame.
        if (MainGameCanvas.hudY < MainGameCanvas.playHeight + 10) {
            drawIcons();
        }
        drawHealthBar();
    }

    /**
     * Stops the music, empties the entity lists, and ends the run loop after its current frame.
     */
    public final void stopGame() {
        if (soundOn) {
            soundPlayer.stop();
        }
        clearEntities();
        System.gc();
        running = false;
    }

    /**
     * Ignored during the splash, before the soft keys are known. The soft keys return to the title
     * from any other state.
     */
    protected final void keyPressed(int keyCode) {
        if (MainGameCanvas.state == 0) {
            return;
        }
        if (softKeyLeft != 0 && keyCode == softKeyLeft) {
            showTitle();
        }
        if (softKeyRight != 0 && keyCode == softKeyRight) {
            showTitle();
        }
        switch (this.getGameAction(keyCode)) {
            case UP:
                MainGameCanvas.UP_PRESSED = true;
                break;
            case LEFT:
                MainGameCanvas.LEFT_PRESSED = true;
                break;
            case RIGHT:
                MainGameCanvas.RIGHT_PRESSED = true;
                break;
            case DOWN:
                MainGameCanvas.DOWN_PRESSED = true;
                break;
            case FIRE:
                MainGameCanvas.FIRE_PRESSED = true;
                break;
        }
        // Keypad digits work as an eight-way pad: 2, 4, 6 and 8 set single directions, 1, 3, 7 and
        // 9 set two diagonal flags, and 5 is fire. They add to whatever the game-action mapping
        // already set.
        if (keyCode == KEY_NUM1) {
            MainGameCanvas.LEFT_PRESSED = true;
            MainGameCanvas.UP_PRESSED = true;
        }
        if (keyCode == KEY_NUM2) {
            MainGameCanvas.UP_PRESSED = true;
        }
        if (keyCode == KEY_NUM3) {
            MainGameCanvas.RIGHT_PRESSED = true;
            MainGameCanvas.UP_PRESSED = true;
        }
        if (keyCode == KEY_NUM4) {
            MainGameCanvas.LEFT_PRESSED = true;
        }
        if (keyCode == KEY_NUM5) {
            MainGameCanvas.FIRE_PRESSED = true;
        }
        if (keyCode == KEY_NUM6) {
            MainGameCanvas.RIGHT_PRESSED = true;
        }
        if (keyCode == KEY_NUM7) {
            MainGameCanvas.LEFT_PRESSED = true;
            MainGameCanvas.DOWN_PRESSED = true;
        }
        if (keyCode == KEY_NUM8) {
            MainGameCanvas.DOWN_PRESSED = true;
        }
        if (keyCode == KEY_NUM9) {
            MainGameCanvas.RIGHT_PRESSED = true;
            MainGameCanvas.DOWN_PRESSED = true;
        }
    }

    protected final void keyReleased(int keyCode) {
        if (MainGameCanvas.state == 0) {
            return;
        }
        // The star key leaves play for the title menu on release, and Continue stays available.
        if (keyCode == KEY_STAR && MainGameCanvas.state == 3) {
            showTitle();
        }
        switch (this.getGameAction(keyCode)) {
            case UP:
                MainGameCanvas.UP_PRESSED = false;
                break;
            case LEFT:
                MainGameCanvas.LEFT_PRESSED = false;
                break;
            case RIGHT:
                MainGameCanvas.RIGHT_PRESSED = false;
                break;
            case DOWN:
                MainGameCanvas.DOWN_PRESSED = false;
                break;
            // Releasing the FIRE game action also re-arms fireHeld, allowing the next press to
            // act.
            case FIRE:
                MainGameCanvas.FIRE_PRESSED = false;
                MainGameCanvas.fireHeld = false;
                break;
        }
        if (keyCode == KEY_NUM1) {
            MainGameCanvas.LEFT_PRESSED = false;
            MainGameCanvas.UP_PRESSED = false;
        }
        if (keyCode == KEY_NUM2) {
            MainGameCanvas.UP_PRESSED = false;
        }
        if (keyCode == KEY_NUM3) {
            MainGameCanvas.RIGHT_PRESSED = false;
            MainGameCanvas.UP_PRESSED = false;
        }
        if (keyCode == KEY_NUM4) {
            MainGameCanvas.LEFT_PRESSED = false;
        }
        if (keyCode == KEY_NUM5) {
            MainGameCanvas.FIRE_PRESSED = false;
        }
        if (keyCode == KEY_NUM6) {
            MainGameCanvas.RIGHT_PRESSED = false;
        }
        if (keyCode == KEY_NUM7) {
            MainGameCanvas.LEFT_PRESSED = false;
            MainGameCanvas.DOWN_PRESSED = false;
        }
        if (keyCode == KEY_NUM8) {
            MainGameCanvas.DOWN_PRESSED = false;
        }
        if (keyCode == KEY_NUM9) {
            MainGameCanvas.RIGHT_PRESSED = false;
            MainGameCanvas.DOWN_PRESSED = false;
        }
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    /**
     * During play, pausing stops the music and switches to the title menu. If fire is still down,
     * the latch is set so the same press cannot choose a menu entry.
     */
    public final void pause() {
        MainGameCanvas.redraw = true;
        if (MainGameCanvas.state == 3) {
            if (soundOn) {
                soundPlayer.stop();
            }
            showTitle();
            if (MainGameCanvas.FIRE_PRESSED) {
                MainGameCanvas.fireHeld = true;
            }
        }
    }

    /**
     * Empties all four entity lists. It is called before a level is set up and when the game
     * stops.
     */
    public static final void clearEntities() {
        MainGameCanvas.missiles.clear();
        MainGameCanvas.creatures.clear();
        MainGameCanvas.enemies.clear();
        MainGameCanvas.effects.clear();
        System.gc();
    }

    // Draws text with the bitmap font; x == -1 centres it horizontally.
    public static final void drawText(String text, int x, int y) {
        int length = text.length();
        int startX;
        if (x == -1) {
            // drawText draws from the last character backward, so startX is the last glyph's x.
            // When centred, the string spans startX - 8 * (length - 1) to startX + 8. For example,
            // 4 characters on a 128-pixel screen run from 48 to 80. With an explicit x, the first
            // glyph lands at x + 8.
            startX = (MainGameCanvas.screenWidth >> 1) + (length - 1 << 2) - 4;
        } else {
            startX = x + (length << 3);
        }
        int charIdx = length;
        while (--charIdx >= 0) {
            char ch;
            // Spaces and newlines draw nothing but still take up an 8-pixel cell.
            if ((ch = text.charAt(charIdx)) != '\n' && ch != ' ') {
                char glyph;
                // Characters above '@' are shifted by 33 and the rest by 32, so 'A' becomes cell
                // 32: column 0 of row 2. The whole sheet is drawn offset so that only that 8x8
                // cell falls inside the clip.
                if (ch > '@') {
                    glyph = (char) (ch - 33);
                } else {
                    glyph = (char) (ch - 32);
                }
                MainGameCanvas.graphics.setClip(startX, y, 8, 8);
                MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, startX - ((glyph & 0xF) << 3), y - (glyph >> 4 << 3), 20);
            }
            startX -= 8;
        }
    }

    // Returns the index where the next page continues, or -1 when the whole string fit.
    public static final int drawWrappedText(int x, int y, int stringId, int maxWidth, int maxY, int startIdx) {
        // Words are taken up to and including their trailing space and drawn with the device font.
        // Lines start 24 pixels in, leaving room for the icon, until y passes startY + 24, then at
        // x. A word with its space must fit the 16-character buffer.
        MainGameCanvas.graphics.setColor(255, 255, 255);
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        int startY = y;

        int lineX = x + 24;
        int lastIdx = localeStrings[stringId].length() - 1;
        char[] chars = new char[16];
        int end = startIdx;
        int begin = startIdx;
        boolean done = false;
        while (!done) {
            // The scan stops on a space or at lastIdx and then takes one more character. For "AB
            // CD" this gives "AB " and then "CD", and because end reaches lastIdx, the method
            // returns -1.
            for (; end < lastIdx && localeStrings[stringId].charAt(end) != ' '; end++) {
            }
            if (end <= lastIdx) {
                end++;
            }
            localeStrings[stringId].getChars(begin, end, chars, 0);
            // A word that would pass the right margin moves to a new line first; lineX is reset by
            // the indent rule only on a line break.
            if (lineX + font.charsWidth(chars, 0, end - begin) > x + maxWidth) {
                if ((y += font.getHeight()) > startY + 24) {
                    lineX = x;
                } else {
                    lineX = x + 24;
                }
            }
            if (y + font.getHeight() <= startY + maxY) {
                MainGameCanvas.graphics.drawChars(chars, 0, end - begin, lineX, y, 20);
                lineX += font.charsWidth(chars, 0, end - begin);
            } else {
                // When the next line would fall below maxY, the page ends and the returned index
                // is one before the word that did not fit. If that happens to the first word of a
                // page starting at 0, the result is -1 and the caller treats the string as
                // finished.
                end = begin - 1;
                done = true;
            }
            if (y + font.getHeight() > startY + maxY || end >= lastIdx) {
                done = true;
            }
            begin = end;
        }
        if (end >= lastIdx) {
            return -1;
        }
        return end;
    }

    /**
     * Cuts the world's tile sheet into tileImages 1 to 35 using titleImage, 5 rows of 7 tiles of
     * 16 pixels each. It then loads the per-stage tiles 36 to 39 and the world's enemy sheets into
     * spriteImages 1 to 5.
     */
    public static final void loadStageImages() {
        System.gc();
        MainGameCanvas.images.loadInto("/t" + MainGameCanvas.worldId, MainGameCanvas.titleImage, 0, 0);
        int tileIdx = 1;
        for (int rowIdx = 0; rowIdx < 5; rowIdx++) {
            for (int colIdx = 0; colIdx < 7; colIdx++) {
                // Tile n is cut from column (n - 1) % 7 and row (n - 1) / 7 of the sheet. For
                // example, tile 9 comes from column 1, row 1, at pixel 16,16.
                MainGameCanvas.tileImages[tileIdx].getGraphics().drawImage(MainGameCanvas.titleImage, -(colIdx << 4), -(rowIdx << 4), 20);
                tileIdx++;
            }
        }

        if (MainGameCanvas.stageId < 3) {
            MainGameCanvas.tileImages[36] = MainGameCanvas.images.load("/t" + MainGameCanvas.worldId + "a");
            MainGameCanvas.tileImages[37] = MainGameCanvas.images.load("/t" + MainGameCanvas.worldId + "b");
            MainGameCanvas.tileImages[38] = MainGameCanvas.images.load("/t" + MainGameCanvas.worldId + "c");
            MainGameCanvas.tileImages[39] = MainGameCanvas.images.load("/t" + MainGameCanvas.worldId + "d");
        } else {
            // From stage 3 onward, tiles 36 to 39 are cleared.
            MainGameCanvas.tileImages[39] = null;
            MainGameCanvas.tileImages[38] = null;
            MainGameCanvas.tileImages[37] = null;
            MainGameCanvas.tileImages[36] = null;
        }
        switch (MainGameCanvas.worldId) {
            case 1:
                MainGameCanvas.spriteImages[1] = MainGameCanvas.images.load("/a1");
                MainGameCanvas.spriteImages[2] = MainGameCanvas.images.load("/a2");
                break;
            case 2:
                MainGameCanvas.spriteImages[1] = MainGameCanvas.images.load("/a1");
                MainGameCanvas.spriteImages[2] = MainGameCanvas.images.load("/a2");
                MainGameCanvas.spriteImages[3] = MainGameCanvas.images.load("/a3");
                MainGameCanvas.spriteImages[4] = MainGameCanvas.images.load("/a5");
                break;
            case 3:
                MainGameCanvas.spriteImages[1] = MainGameCanvas.images.load("/a1");
                MainGameCanvas.spriteImages[2] = MainGameCanvas.images.load("/a2");
                MainGameCanvas.spriteImages[3] = MainGameCanvas.images.load("/a4");
                MainGameCanvas.spriteImages[4] = MainGameCanvas.images.load("/a6");
                MainGameCanvas.spriteImages[5] = MainGameCanvas.images.load("/a7");
                break;
        }
        System.gc();
    }

    /**
     * Loads the map, then scans rows 23 down to 0 for two markers: 46 places the player and 72
     * sets the exit in pixels. Both markers are erased from the map.
     */
    public static final void initLevel() {
        loadMap();
        int row = 24;
        while (--row >= 0) {
            int col = 128;
            while (--col >= 0) {
                if (MainGameCanvas.mapTiles[col + (row << 7)] == 46) {
                    MainGameCanvas.player.placeAt(col, row);
                    MainGameCanvas.mapTiles[col + (row << 7)] = 0;
                }
                if (MainGameCanvas.mapTiles[col + (row << 7)] == 72) {
                    Player.exitX = col << 4;
                    Player.exitY = row << 4;
                    MainGameCanvas.mapTiles[col + (row << 7)] = 0;
                }
            }
        }
        // The player starts facing the exit: a start to the right of the exit gives speed -3 and
        // facing -1, and any other start gives speed 3.
        if (Player.posX > Player.exitX) {
            Player.facingSpeed = -3;
            Player.facing = -1;
        } else {
            Player.facingSpeed = 3;
        }
        MainGameCanvas.timer = 0;
    }

    /**
     * Fills mapTiles row-major, 128 bytes per row, from "/m" + world + stage + ".map"; for
     * example, world 1 stage 2 reads "/m12.map". Bytes past the end of the file are not touched.
     */
    public static final void loadMap() {
        int col = 0;
        int row = 0;
        try {
            InputStream stream = midlet.getClass().getResourceAsStream("/m" + MainGameCanvas.worldId + MainGameCanvas.stageId + ".map");
            int byteVal;
            while ((byteVal = stream.read()) >= 0) {
                MainGameCanvas.mapTiles[col + (row << 7)] = (byte) byteVal;
                if (++col == 128) {
                    col = 0;
                    row++;
                }
            }
            stream.close();
        } catch (IOException err) {
            System.out.println(err);
        }
    }

    public static final void clearScreen() {
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
    }

    /**
     * Record layout: ten pairs of an int score and a UTF name, then the UTF player name, then the
     * int volume. saveScores writes the same order. Stored names are lower-cased on reading, and
     * sound is on whenever the stored volume is non-zero.
     */
    public static final void loadScores() {
        RecordFile recordFile = new RecordFile("RumbleX");
        highScores = new int[10];
        highNames = new String[10];
        highSlot = 0;
        try {
            if (recordFile.exists()) {
                for (int index = 0; index < 10; index++) {
                    highScores[index] = recordFile.input.readInt();
                    highNames[index] = recordFile.input.readUTF().toLowerCase();
                }
                playerName = recordFile.input.readUTF();
                soundOn = (musicVolume = recordFile.input.readInt()) != 0;
                recordFile.close();
            } else {
                // With no record yet, it seeds descending scores 100, 98 and so on down to 82
                // (slot 3 gets 94) with fixed names, writing each pair as it goes and then the
                // empty name and volume 50.
                for (int index = 0; index < 10; index++) {
                    highScores[index] = 100 - (index << 1);
                    switch (index) {
                        case 0:
                            highNames[index] = "alpha";
                            break;
                        case 1:
                            highNames[index] = "bravo";
                            break;
                        case 2:
                            highNames[index] = "comet";
                            break;
                        case 3:
                            highNames[index] = "delta";
                            break;
                        case 4:
                            highNames[index] = "echo";
                            break;
                        case 5:
                            highNames[index] = "foxy";
                            break;
                        case 6:
                            highNames[index] = "gamma";
                            break;
                        default:
                            highNames[index] = "hero";
                            break;
                    }
                    recordFile.output.writeInt(highScores[index]);
                    recordFile.output.writeUTF(highNames[index]);
                }
                playerName = "";
                recordFile.output.writeUTF(playerName);
                musicVolume = 50;
                recordFile.output.writeInt(musicVolume);
                recordFile.close();
            }
        } catch (Exception err) {
        }
    }

    /**
     * Rewrites the whole record in the layout loadScores reads. Any exception is swallowed.
     */
    public static final void saveScores() {
        RecordFile recordFile = new RecordFile("RumbleX");
        try {
            for (int index = 0; index < 10; index++) {
                recordFile.output.writeInt(highScores[index]);
                recordFile.output.writeUTF(highNames[index]);
            }
            recordFile.output.writeUTF(playerName);
            recordFile.output.writeInt(musicVolume);
            recordFile.close();
        } catch (Exception err) {
        }
    }

    /**
     * Paints only when redraw is set or blinkTimer is below 15. The background is 2-pixel bands
     * whose tone rises by screenHeight / 128 per band, capped at 255; for example, a 208-pixel
     * screen goes up 1 per band.
     */
    public static final void drawHighScores() {
        if (redraw || blinkTimer < 15) {
            MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
            int tone = 0;
            for (int row = 0; row < MainGameCanvas.screenHeight >> 1; row++) {
                MainGameCanvas.graphics.setColor(tone, tone >> 3, tone >> 2);
                MainGameCanvas.graphics.fillRect(0, row << 1, MainGameCanvas.screenWidth, 2);
                if ((tone += MainGameCanvas.screenHeight >> 7) > 255) {
                    tone = 255;
                }
            }
            drawText(localeStrings[7].toString(), -1, 3);

            int slot = 10;
            while (--slot >= 0) {
                // The newest entry is skipped while blinkTimer is 15 or more, which makes it
                // blink.
                if (slot == MainGameCanvas.highSlot && MainGameCanvas.blinkTimer >= 15) {
                    continue;
                }
                String scoreText;
                // Scores are zero-padded to six digits and joined to the upper-cased name, one
                // entry per 8-pixel line starting at y 12.
                for (scoreText = Integer.toString(MainGameCanvas.highScores[slot]); scoreText.length() < 6;
                        scoreText = "0" + scoreText) {
                }
                MainGameCanvas.drawText((scoreText + "-" + MainGameCanvas.highNames[slot]).toUpperCase(), (MainGameCanvas.screenWidth >> 1) - 64, 12 + (slot << 3));
            }
        }
    }

    /**
     * Places the player's score and opens the name form, or saves and returns to the title when
     * the score is below all ten entries. Either way, Continue is no longer offered.
     */
    public final void checkHighScore() {
        soundPlayer.stop();
        MainGameCanvas.highSlot = 10;
        boolean found = false;
        MainGameCanvas.continueAvailable = false;
        // Scanning from the bottom up, the last match is the best rank the score reaches, and an
        // equal score ranks above the existing one. For example, 95 against the seeded table lands
        // in slot 3, above 94.
        for (int rank = 9; rank >= 0; rank--) {
            if (MainGameCanvas.player.score >= MainGameCanvas.highScores[rank]) {
                found = true;
                MainGameCanvas.highSlot = rank;
            }
        }
        if (found) {
            // Entries from the slot down to index 8 move one place lower, which drops entry 9. The
            // new entry's name stays empty until the form completes.
            for (int shiftIdx = 8; shiftIdx >= MainGameCanvas.highSlot; shiftIdx--) {
                MainGameCanvas.highScores[shiftIdx + 1] = MainGameCanvas.highScores[shiftIdx];
                MainGameCanvas.highNames[shiftIdx + 1] = MainGameCanvas.highNames[shiftIdx];
            }
            MainGameCanvas.highScores[MainGameCanvas.highSlot] = MainGameCanvas.player.score;
            MainGameCanvas.highNames[MainGameCanvas.highSlot] = "";
            nameForm = new NameEntryForm(MainGameCanvas.playerName);
            nameForm.setCommandListener(this);
            midlet.display.setCurrent(nameForm);
            // State 4 shows a waiting message until commandAction commits the name and the store
            // reports done.
            MainGameCanvas.state = 4;
        } else {
            saveScores();
            showTitle();
        }
    }

    /**
     * Creates the mutable tile images and titleImage, loads the fixed sheets, allocates the
     * 3200-byte map, the player and the four lists, and reads strings 1 to 17 from "/loc".
     */
    public final void loadResources() {
        MainGameCanvas.tileImages = new Image[42];
        int index = 41;
        // Indexes 0 to 40 get blank mutable images that loadStageImages later draws into; index 41
        // is replaced by the loaded block image.
        while (--index >= 0) {
            MainGameCanvas.tileImages[index] = Image.createImage(16, 16);
        }
        MainGameCanvas.font = Font.getDefaultFont();
        MainGameCanvas.spriteImages = new Image[6];
        MainGameCanvas.titleImage = Image.createImage(128, 80);
        MainGameCanvas.fontImage = MainGameCanvas.images.load("/ft");
        MainGameCanvas.playerImage = MainGameCanvas.images.load("/player");
        MainGameCanvas.bulletImage = MainGameCanvas.images.load("/bs");
        MainGameCanvas.fxImage = MainGameCanvas.images.load("/fx");
        MainGameCanvas.tileImages[41] = MainGameCanvas.images.load("/block");
        MainGameCanvas.spriteImages[0] = MainGameCanvas.images.load("/bpod");
        MainGameCanvas.mapTiles = new byte[3200];
        MainGameCanvas.player = new Player();
        MainGameCanvas.missiles = new ObjectList();
        MainGameCanvas.enemies = new ObjectList();
        MainGameCanvas.creatures = new ObjectList();
        MainGameCanvas.effects = new ObjectList();
        for (int stringId = 1; stringId < 18; stringId++) {
            MainGameCanvas.localeStrings[stringId] = new StringBuffer(readStringResource("/loc", stringId));
        }
        MainGameCanvas.soundPlayer = new SoundPlayer();
    }

    /**
     * Returns to the title menu. It loads the title art into titleImage, starts the menu phase at
     * timer 300, hides Continue when no game can be continued, recomputes the layout, and plays
     * the intro to its end before looping it.
     */
    public static final void showTitle() {
        System.gc();
        MainGameCanvas.images.loadInto("/tit", MainGameCanvas.titleImage, 0, 0);
        MainGameCanvas.timer = 300;
        MainGameCanvas.blinkTimer = 12;
        if (continueAvailable) {
            MainGameCanvas.minMenu = 0;
        } else {
            MainGameCanvas.minMenu = 1;
        }
        MainGameCanvas.menuSel = MainGameCanvas.minMenu;
        computeLayout();
        MainGameCanvas.state = 1;
        if (soundOn) {
            soundPlayer.play("/in");
            while (!soundPlayer.isDone()) {
            }
            soundPlayer.loop(-1);
        }
        // The curtain starts 32 pixels above the screen and slides down one pixel per frame until
        // it reaches row 67.
        MainGameCanvas.camY = -32;
        System.gc();
    }

    /**
     * Derives the play and HUD geometry from the screen size. For example, on a 176x208 screen,
     * playHeight is 160, hudY is 160 + 15 = 175, the view is 13 by 12 tiles, maxCamX is 1920 and
     * maxCamY is 296.
     */
    public static final void computeLayout() {
        MainGameCanvas.playHeight = MainGameCanvas.screenHeight - 10;
        if (MainGameCanvas.playHeight > 160) {
            MainGameCanvas.playHeight = 160;
        }
        if (MainGameCanvas.screenWidth > 128) {
            MainGameCanvas.barWidth = 50;
        } else {
            MainGameCanvas.barWidth = 25;
        }
        // The HUD row sits at the bottom of the play area, and then moves 15 pixels lower when
        // more than 20 pixels lie below it, or 5 lower when more than 10 do.
        if (MainGameCanvas.playHeight < MainGameCanvas.screenHeight) {
            MainGameCanvas.hudY = MainGameCanvas.playHeight;
        } else {
            MainGameCanvas.hudY = MainGameCanvas.playHeight - 8;
        }
        if (MainGameCanvas.screenHeight - MainGameCanvas.playHeight > 20) {
            MainGameCanvas.hudY += 15;
        } else if (MainGameCanvas.screenHeight - MainGameCanvas.playHeight > 10) {
            MainGameCanvas.hudY += 5;
        }

        MainGameCanvas.viewTilesW = (MainGameCanvas.screenWidth + 16 >> 4) + 1;
        MainGameCanvas.viewTilesH = (MainGameCanvas.playHeight + 16 >> 4) + 1;
        // The right-edge threshold is 2016 minus half the width minus twice the width's remainder
        // modulo 16. When the width is a multiple of 16, the threshold's own remainder modulo 16
        // is subtracted as well: 1928 becomes 1920 on a 176-pixel screen.
        MainGameCanvas.maxCamX = 2016 - (MainGameCanvas.screenWidth >> 1) - (MainGameCanvas.screenWidth - (MainGameCanvas.screenWidth >> 4 << 4) << 1);
        if ((MainGameCanvas.screenWidth & 0xF) == 0) {
            MainGameCanvas.maxCamX -= (2016 - (MainGameCanvas.screenWidth >> 1) & 0xF);
        }
        MainGameCanvas.maxCamY = 384 - (MainGameCanvas.playHeight >> 1) - (MainGameCanvas.playHeight - (MainGameCanvas.playHeight >> 4 << 4) << 1);
        if ((MainGameCanvas.playHeight & 0xF) == 0) {
            MainGameCanvas.maxCamY -= (392 - (MainGameCanvas.playHeight >> 1) & 0xF);
        }
    }

    /**
     * Clears the screen, draws the whole HUD, and starts the world tune. The boss sheet is loaded
     * into titleImage while the tune starts, and the method then waits for the tune to report done
     * before looping it.
     */
    public final void startLevel() {
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        clearBottomBar();
        drawHealthBar();
        drawCounters();
        drawLives();
        drawCoins();
        drawKeys();
        drawIcons();

        if (soundOn) {
            soundPlayer.play("/tu" + MainGameCanvas.worldId);
        }
        if (MainGameCanvas.stageId < 3) {
            MainGameCanvas.images.loadInto("/b" + MainGameCanvas.worldId, MainGameCanvas.titleImage, 0, 0);
        }
        if (soundOn) {
            while (!soundPlayer.isDone()) {
            }
            soundPlayer.loop(-1);
        }
    }

    /**
     * Steps and draws each missile. Enemy-owned missiles hurt the player's 20x24 box with a damage
     * of shot.bounces. hit is read both before drawing and again after, so a missile that hits
     * during this frame is drawn once and then removed.
     */
    public static final void updateMissiles() {
        int idx = MainGameCanvas.missiles.count;
        while (--idx >= 0) {
            Missile shot;
            if ((shot = (Missile) MainGameCanvas.missiles.get(idx)) != null) {
                shot.step(MainGameCanvas.camX, MainGameCanvas.camY, MainGameCanvas.screenWidth, MainGameCanvas.playHeight, MainGameCanvas.missiles);
                if (shot.hit) {
                    MainGameCanvas.missiles.remove(idx);
                } else {
                    if (shot.collides(Player.posX, Player.posY + Player.hitOffsetY, 20, 24, Missile.BY_ENEMY)) {
                        MainGameCanvas.player.takeDamage(shot.bounces);
                    }
                    int drawX = shot.posX - MainGameCanvas.camX;
                    int drawY = shot.posY - MainGameCanvas.camY;
                    clipToPlay(drawX, drawY, shot.width, shot.height);
                    MainGameCanvas.graphics.drawImage(MainGameCanvas.bulletImage, drawX - shot.frameOffset, drawY - shot.frame, 20);
                    if (shot.hit) {
                        MainGameCanvas.missiles.remove(idx);
                    }
                }
            }
        }
    }

    /**
     * Creatures of kind 8 are ticked once for every player missile overlapping their 16x16 box. A
     * creature whose update returns false is removed, unless its kind is 7, 5 or 9 and it still
     * has life left. A removed kind-8 creature leaves an explosion.
     */
    public static final void updateCreatures() {
        int idx = MainGameCanvas.creatures.count;
        while (--idx >= 0) {
            Creature creature;
            if ((creature = (Creature) MainGameCanvas.creatures.get(idx)) != null) {
                if (creature.kind == 8) {
                    int hitIdx = MainGameCanvas.missiles.count;
                    while (--hitIdx >= 0) {
                        Missile shot;
                        if ((shot = (Missile) MainGameCanvas.missiles.get(hitIdx)) != null && shot.collides(creature.posX, creature.posY, 16, 16, Missile.BY_PLAYER)) {
                            creature.tick(MainGameCanvas.creatures, rng);
                        }
                    }
                }
                if (!creature.update(MainGameCanvas.player, MainGameCanvas.creatures, rng)) {
                    if ((creature.kind != 7 && creature.kind != 5 && creature.kind != 9) || creature.lifeLeft == 0) {
                        if (creature.kind == 8) {
                            MainGameCanvas.effects.add(new Effect(creature.posX, creature.posY, (byte) 0));
                        }
                        MainGameCanvas.creatures.remove(idx);
                    }
                } else {
                    int drawX = creature.posX - MainGameCanvas.camX;
                    int drawY = creature.posY - MainGameCanvas.camY;
                    // Kind 8 is drawn with the block tile, and every other kind is drawn from the
                    // bullet sheet at its frame offsets.
                    if (creature.kind != 8) {
                        clipToPlay(drawX, drawY, 16, 16);
                        MainGameCanvas.graphics.drawImage(MainGameCanvas.bulletImage, drawX - creature.frameX, drawY - creature.frameY, 20);
                    } else {
                        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.playHeight);
                        MainGameCanvas.graphics.drawImage(MainGameCanvas.tileImages[41], drawX, drawY, 20);
                    }
                }
            }
        }
    }

    /**
     * Removes finished effects and draws the rest from the effects sheet at their frame offsets.
     */
    public static final void updateEffects() {
        int idx = MainGameCanvas.effects.count;
        while (--idx >= 0) {
            Effect effect;
            if ((effect = (Effect) MainGameCanvas.effects.get(idx)) != null) {
                if (!effect.isAlive()) {
                    MainGameCanvas.effects.remove(idx);
                } else {
                    int drawX = effect.x - MainGameCanvas.camX;
                    int drawY = effect.y - MainGameCanvas.camY;
                    clipToPlay(drawX, drawY, effect.width, effect.height);
                    MainGameCanvas.graphics.drawImage(MainGameCanvas.fxImage, drawX - effect.offsetX, drawY - effect.offsetY, 20);
                }
            }
        }
    }

    /**
     * An enemy whose update returns false is marked not updated, which skips its hit tests and its
     * drawing this frame. A finished enemy awards the player and is removed; type 8 leaves a
     * creature behind, and type 9 and above ends the camera lock and brings back the world tune.
     */
    public static final void updateEnemies() {
        int idx = MainGameCanvas.enemies.count;
        while (--idx >= 0) {
            Enemy enemy;
            if ((enemy = (Enemy) MainGameCanvas.enemies.get(idx)) != null) {
                if (!enemy.update(MainGameCanvas.player)) {
                    enemy.updated = false;
                }

                if (enemy.finished) {
                    MainGameCanvas.player.award(0, 0, 0, 0, 2, 5);
                    if (enemy.type == 8) {
                        MainGameCanvas.creatures.add(new Creature(enemy.posX, enemy.posY, enemy.shotsLeft, rng, 0));
                    }
                    if (enemy.type >= 9) {
                        MainGameCanvas.scrolling = false;
                        if (soundOn) {
                            soundPlayer.play("/tu" + MainGameCanvas.worldId);
                            while (!soundPlayer.isDone()) {
                            }
                            soundPlayer.loop(-1);
                        }
                    }
                    MainGameCanvas.enemies.remove(idx);
                } else {
                    if (enemy.updated) {
                        int shotIdx = MainGameCanvas.missiles.count;
                        while (--shotIdx >= 0) {
                            Missile shot;
                            if ((shot = (Missile) MainGameCanvas.missiles.get(shotIdx)) != null) {
                                // Type 12 is hit-tested on a 24x22 box shifted 25 pixels right,
                                // and every other type uses its own width and height.
                                switch (enemy.type) {
                                    case 12:
                                        if (shot.collides(enemy.posX + 25, enemy.posY, 24, 22, Missile.BY_PLAYER)) {
                                            enemy.takeDamage(shot.bounces);
                                        }
                                        break;
                                    default:
                                        if (shot.collides(enemy.posX, enemy.posY, enemy.width, enemy.height, Missile.BY_PLAYER)) {
                                            enemy.takeDamage(shot.bounces);
                                        }
                                        break;
                                }
                            }
                        }
                        int drawX = enemy.posX - MainGameCanvas.camX;
                        int drawY = enemy.posY - MainGameCanvas.camY;
                        // Types 9 and above are drawn from the boss sheet in titleImage, clipped
                        // to 64 pixels wide. Other types are drawn from the sprite sheet their
                        // variant selects.
                        if (enemy.type >= 9) {
                            clipToPlay(drawX, drawY, 64, enemy.height);
                            MainGameCanvas.graphics.drawImage(titleImage, drawX - enemy.animOffset, drawY, 20);
                        } else {
                            clipToPlay(drawX, drawY, enemy.width, enemy.height);
                            MainGameCanvas.graphics.drawImage(MainGameCanvas.spriteImages[enemy.variant], drawX - enemy.animOffset, drawY - enemy.facingOffsetY, 20);
                        }
                    }
                }
            }
        }
    }

    // Sets a clip rectangle cut off at the bottom of the play area.
    public static final void clipToPlay(int x, int y, int w, int h) {
        // Only the bottom edge is cut, at playHeight. For example, with playHeight 150, y 145 and
        // h 14, the clip is 5 pixels high. Anything starting at or below the line gets a 1x1 clip
        // at the origin instead.
        int limitY = MainGameCanvas.playHeight;
        if (y >= limitY) {
            MainGameCanvas.graphics.setClip(0, 0, 1, 1);
        } else {
            int clipH;
            if (y + h > limitY) {
                clipH = limitY - y;
            } else {
                clipH = h;
            }
            MainGameCanvas.graphics.setClip(x, y, w, clipH);
        }
    }

    /**
     * Blanks the HUD area below the play area before the HUD parts are drawn.
     */
    public static final void clearBottomBar() {
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.fillRect(0, MainGameCanvas.playHeight, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight - MainGameCanvas.playHeight);
    }

    /**
     * Wide screens show health / 2 in a 50-pixel bar. Narrower screens show health / 4 in a
     * 25-pixel bar raised to 7 pixels above the play-area bottom. The unfilled part is blacked out
     * first, so the bar never needs a full clear.
     */
    public static final void drawHealthBar() {
        int barX = MainGameCanvas.screenWidth - 55;
        int barY = MainGameCanvas.hudY;
        int filled;
        int width;
        int height;
        if (MainGameCanvas.screenWidth > 128) {
            filled = MainGameCanvas.player.health >> 1;
            width = 50;
            height = 8;
        } else {
            filled = MainGameCanvas.player.health >> 2;
            barY = MainGameCanvas.playHeight - 7;
            width = 25;
            height = 5;
        }
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.fillRect(barX + 1 + filled, barY + 1, width - filled - 1, height);
        // Colour shifts from green to red as health falls: 100 gives (150, 200, 0) and 40 gives
        // (210, 80, 0).
        MainGameCanvas.graphics.setColor(150 + (100 - MainGameCanvas.player.health), MainGameCanvas.player.health << 1, 0);
        MainGameCanvas.graphics.fillRect(barX + 1, barY + 1, filled, height);
        MainGameCanvas.graphics.setColor(255, 255, 255);
        MainGameCanvas.graphics.drawRect(barX, barY, MainGameCanvas.barWidth, height + 1);
    }

    /**
     * Draws the six score digits in 8-pixel cells from x 65. Digit d is taken from the glyph sheet
     * at x 8d, 32 pixels down; for example, digit 7 draws the sheet at x - 56.
     */
    public static final void drawCounters() {
        int x = 65;
        MainGameCanvas.graphics.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.fillRect(65, MainGameCanvas.hudY, 48, 10);
        for (int slot = 0; slot < 6; slot++) {
            MainGameCanvas.graphics.setClip(x, MainGameCanvas.hudY, 8, 10);
            MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, x - (MainGameCanvas.player.scoreDigits[slot] << 3), MainGameCanvas.hudY - 32, 20);
            x += 8;
        }
    }

    /**
     * Plays the game-over tune to its end and then loops it once, and only when sound is on.
     */
    public static final void playGameOverMusic() {
        if (soundOn) {
            soundPlayer.play("/go");
            while (!soundPlayer.isDone()) {
            }
            soundPlayer.loop(1);
        }
    }

    public static final void drawLives() {
        MainGameCanvas.graphics.setColor(0, 0, 0);
        byte shown;
        // Only one digit cell is available, so lives above 9 are shown as 9.
        if ((shown = MainGameCanvas.player.lives) > 9) {
            shown = 9;
        }
        MainGameCanvas.graphics.setClip(5, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.fillRect(5, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, 5 - (shown << 3), MainGameCanvas.hudY - 32, 20);
    }

    public static final void drawCoins() {
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.setClip(20, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.fillRect(20, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, 20 - (Player.coins << 3), MainGameCanvas.hudY - 32, 20);
    }

    public static final void drawKeys() {
        MainGameCanvas.graphics.setColor(0, 0, 0);
        MainGameCanvas.graphics.setClip(40, MainGameCanvas.hudY, 16, 10);
        MainGameCanvas.graphics.fillRect(40, MainGameCanvas.hudY, 16, 10);
        MainGameCanvas.graphics.setClip(40, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, 40 - (MainGameCanvas.player.keys[0] << 3), MainGameCanvas.hudY - 32, 20);
        MainGameCanvas.graphics.setClip(48, MainGameCanvas.hudY, 8, 10);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, 48 - (MainGameCanvas.player.keys[1] << 3), MainGameCanvas.hudY - 32, 20);
    }

    /**
     * Draws the three HUD icons 10 pixels above the digit row, using fixed cells of the glyph
     * sheet.
     */
    public static final void drawIcons() {
        MainGameCanvas.graphics.setClip(5, MainGameCanvas.hudY - 10, 11, 10);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, -75, MainGameCanvas.hudY - 42, 20);
        MainGameCanvas.graphics.setClip(20, MainGameCanvas.hudY - 10, 9, 9);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, -69, MainGameCanvas.hudY - 33, 20);
        MainGameCanvas.graphics.setClip(40, MainGameCanvas.hudY - 10, 9, 9);
        MainGameCanvas.graphics.drawImage(MainGameCanvas.fontImage, -40, MainGameCanvas.hudY - 33, 20);
    }

    /**
     * On OK, it returns to this canvas, keeps the typed name as the next default, records the
     * placed score, and commits. State 4 then waits for the store to finish before copying the
     * name into the table.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == NameEntryForm.okCommand) {
            midlet.display.setCurrent(this);
            playerName = NameEntryForm.nameField.getString();
            nameForm = null;
            ScoreStore.record(playerName, highScores[MainGameCanvas.highSlot], Integer.toString(highScores[MainGameCanvas.highSlot]));
            scoreStore.commit();
            state = 4;
        }
    }

    // Picks the soft key codes from vendor classes or key names.
    protected final void detectSoftKeys() {
        // Both codes start at 0, meaning none was found. Vendor classes are probed first, then key
        // names containing "SOFT", and finally every code from -127 to 126, where a name
        // containing 1 or 2 picks the left or right key. A code whose name lookup throws fills any
        // side still unset with -6 or -7.
        softKeyLeft = 0;
        softKeyRight = 0;
        try {
            Class.forName("com.siemens.mp.game.Light");
            softKeyLeft = -1;
            softKeyRight = -4;
        } catch (ClassNotFoundException err1) {
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                softKeyLeft = -21;
                softKeyRight = -22;
            } catch (ClassNotFoundException err2) {
                try {
                    Class.forName("com.nokia.mid.ui.FullCanvas");
                    softKeyLeft = -6;
                    softKeyRight = -7;
                } catch (ClassNotFoundException err3) {
                    try {
                        if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                            softKeyLeft = 21;
                            softKeyRight = 22;
                        }
                        if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                            softKeyLeft = -6;
                            softKeyRight = -7;
                        }
                    } catch (Exception err4) {
                    }
                    for (int code = -127; code < 127; code++) {
                        try {
                            if (getKeyName(code).toUpperCase().indexOf("SOFT") >= 0) {
                                if (getKeyName(code).indexOf("1") >= 0) {
                                    softKeyLeft = code;
                                }
                                if (getKeyName(code).indexOf("2") >= 0) {
                                    softKeyRight = code;
                                }
                            }
                        } catch (Exception err4) {
                            if (softKeyLeft == 0) softKeyLeft = -6;
                            if (softKeyRight == 0) softKeyRight = -7;
                        }
                    }
                }
            }
        }
    }

    // Returns the given 1-based section of a resource whose sections are separated by '|' or newlines.
    public final String readStringResource(String path, int section) {
        // Sections are separated by '|' or newline and counted from 1, with section 1 starting at
        // the first character. For example, "A|BC|D" with section 2 returns "BC". Carriage returns
        // and NUL characters are dropped, and a section number past the end returns an empty
        // string.
        StringBuffer buffer = null;
        boolean inSection = false;
        boolean finished = false;
        int sectionNo = 1;
        try {
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream(path)) == null) {
                throw new Exception("File Does Not Exist");
            }
            InputStreamReader reader;
            // The charset is tried under four spellings, since the accepted name varies between
            // runtimes, and the runtime default is the last resort.
            try {
                reader = new InputStreamReader(stream, "UTF8");
            } catch (Exception err1) {
                try {
                    reader = new InputStreamReader(stream, "UTF-8");
                } catch (Exception err2) {
                    try {
                        reader = new InputStreamReader(stream, "utf-8");
                    } catch (Exception err3) {
                        try {
                            reader = new InputStreamReader(stream, "utf8");
                        } catch (Exception err4) {
                            reader = new InputStreamReader(stream);
                        }
                    }
                }
            }
            buffer = new StringBuffer();
            if (--section == 0) {
                inSection = true;
            }
            int read;
            while ((read = reader.read()) > -1 && !finished) {
                char ch;
                if ((ch = (char) read) != '\n' && read != 124) {
                    if (inSection && ch != '\n' && read != 124 && read != 10 && read != 13 && read != 0) {
                        buffer.append(ch);
                    }
                    continue;
                }
                // A separator ends the wanted section, or, when the section count so far equals
                // the decremented target, starts it.
                if (inSection) {
                    finished = true;
                } else if (sectionNo == section) {
                    inSection = true;
                }
                sectionNo++;
            }
            reader.close();
        } catch (Exception err) {
            System.out.println(err);
        }
        return buffer.toString();
    }
}
