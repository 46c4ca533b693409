/*
 * Runs one screen of a grid game in which the player digs tunnels, attacks enemies with an
 * extending line and drops blocks on them. update() advances one frame of a top-level mode machine
 * (new game, next level, retry, play, level done, high score, end check, pause), and render()
 * draws the result. Mutable state lives in the static int array gameState plus the enemies and
 * blocks tables, and a 20x20 grid of tile codes is mirrored into the off-screen image buffer by
 * drawTiles and setTile. During play each frame reads keys, then moves the player and digs, runs
 * the attack line, steps every enemy's state machine, and finally steps the blocks, the bonus
 * sprite and the level clock. init must run first because it stores the canvas that supplies
 * timing, keys, players and save data, and resetGame must already have allocated gameState.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameplayScreen implements GameState{

    /**
     * Frames a hit enemy stays in each hit state before sinking back one stage, indexed by
     * gameState[42]-1. For example gameState[42]=7 gives 40-12=28 frames. There are fifteen
     * entries, so gameState[42] must stay within 1..15; mode 1 caps its start value at 15, and
     * hitEnemy only raises it from 9 or below.
     */
    static final int[] attackDelays = {
        40 - 4, 40 - 4, 40 - 8, 40 - 8, 40 - 8, 40 - 8, 40 - 12, 
        40 - 12, 40 - 12, 40 - 12, 40 - 14, 40 - 14, 40 - 14, 40 - 16, 40 - 16
    };
    /**
     * Score for finishing an enemy, indexed in hitEnemy by depth band 0..3 (enemy y below 36,
     * below 66, below 96, deeper), plus 4 when the enemy has kind 1 and the player faces along x.
     * A kind-1 enemy at y=80 finished while the player faces -x gives index 2+4=6, so 800 points.
     */
    static final int[] pointValues = {200, 300, 400, 500, 400, 600, 800, 1000};
    /**
     * Points for a block that stopped falling, indexed by the number of enemies it carried minus
     * one; two carried enemies give 2500.
     */
    static final int[] bonusScores = {1000, 2500, 4000, 6000, 8000, 10000, 12000, 15000};
    /**
     * Per-level values indexed by min(level,18)-1 in mode 1 and turned into
     * GameAssets.frameTable[232] and [233]. Values of 6 and above switch the first entry from 120
     * to 132 and restart the second at 0, so level 10 (index 9, value 6) writes 132 and 0.
     */
    static final int[] rowOffsets = {0, 1, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10};
    /**
     * Points for reaching the bonus sprite, indexed like rowOffsets by min(level,18)-1; level 3
     * gives 800.
     */
    static final int[] levelBonusTimes = {400, 600, 800, 1000, 1000, 2000, 2000, 3000, 3000, 4000, 4000, 5000, 5000, 6000, 6000, 7000, 7000, 8000};
    /**
     * Maps the pointValues index of a finishing hit to a value stored as frameTable[453]=value*8,
     * so index 6 (800 points) stores 40.
     */
    static final int[] frameIndices = {0, 1, 2, 3, 2, 4, 5, 6};
    /**
     * Maps the carried-enemy count minus one to frameTable[457]=value*8 when a block's points are
     * added; one carried enemy stores 48.
     */
    static final int[] frameCounts = {6, 8, 10, 12, 14, 15, 16, 17};
    /**
     * Indexed by min(level,18)-1; mode 1 writes value*8 into frameTable[449].
     */
    static final int[] spriteFrames = {2, 4, 5, 6, 6, 7, 7, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14};
    /**
     * For levels 1..23, the remaining-enemy count at or below which the level clock jumps ahead to
     * 65.7 s; level 8 (value 3) triggers once three or fewer enemies are left. From level 24 the
     * limit used is 10, which the count of at most 8 always meets.
     */
    static final int[] spawnLimits = { 
        1, 1, 1, 2, 
        2, 2, 2, 3, 
        3, 3, 3, 4, 
        4, 4, 4, 5, 
        5, 5, 5, 6,
        6, 6, 6 
    };
    /**
     * Indexed by direction: the two tile offsets, from the tile of the previous facing, that
     * updateTileMarks may cap when the player turns or stands in code 13. Direction 0 uses (0,0)
     * and (0,1), the left column of the 2x2 block; direction 2 uses (1,0) and (1,1).
     */
    static final int[] offsetX1 = {0, 0, 1, 0};
    static final int[] offsetY1 = {0, 0, 0, 1};
    static final int[] offsetX2 = {0, 1, 1, 1};
    static final int[] offsetY2 = {1, 0, 1, 1};
    /**
     * Cap codes written at those two offsets, per direction. They are the same pairs paintTunnel
     * writes at tunnel ends: 8/9 and 10/11 for horizontal runs, 5/4 and 7/6 for vertical ones.
     */
    static final int[] tileCodesA = {8, 5, 10, 7};
    static final int[] tileCodesB = {9, 4, 11, 6};
    /**
     * updateBlock compares the tile two rows below a block's left column with every entry of
     * solidTilesA, and the tile below its right column with solidTilesB. Each list is treated as a
     * set, so order does not matter. Code 13 appears in neither list, so a block rests on any
     * column still holding it.
     */
    static final int[] solidTilesA = {12, 2, 3, 1, 5, 7, 8, 9};
    static final int[] solidTilesB = {12, 2, 3, 0, 4, 6, 10, 11};
    /**
     * Start values for each enemy's turn counter enemies[e][9], which sends the enemy to state 3
     * when it reaches 6. The first eight entries serve levels below 20, the second eight levels
     * 20..31, and from 32 every enemy starts at 2. Enemy 0 below level 20 starts at 2, so it needs
     * four counted turns.
     */
    static final int[] spawnTurnOffsets = {
        2, 0, -2, -4, -6, -8, -10, -12, 
        2, 1, 0, -1, -2, -3, -4, -5
    };
    /**
     * Per-frame additions to an enemy's movement accumulator enemies[e][10]; each carry past 256
     * moves the enemy 2 units. In state 2 the row is 0 on the top row y=0, otherwise 1..3 from the
     * level-clock stage, plus 3 for kind 1. State 3 always uses row 0. Columns are
     * gameState[42]-1. A value of 128 steps every second frame.
     */
    static final int[][] damageTable = {
        {120, 120, 120, 120, 120, 128, 128, 132, 132, 132, 132, 132, 135, 140, 150, 128},
        {128, 133, 137, 137, 141, 150, 150, 154, 159, 159, 163, 163, 163, 163, 168, 128},
        {133, 141, 150, 154, 159, 168, 168, 172, 172, 176, 176, 180, 180, 184, 188, 128},
        {176, 180, 184, 188, 193, 202, 202, 206, 206, 210, 215, 219, 219, 223, 223, 128},
        {137, 141, 146, 146, 150, 159, 159, 163, 168, 168, 172, 172, 172, 172, 176, 128},
        {146, 154, 163, 168, 172, 180, 180, 184, 184, 188, 188, 193, 193, 197, 202, 128},
        {187, 191, 195, 199, 204, 213, 213, 217, 217, 221, 226, 230, 230, 234, 234, 128}
    };

    /**
     * Step scripts for kind-1 enemy attacks, one row per reach in enemies[e][14] (0..2). Step
     * codes: 1 sets bit 4 of enemies[e][8]; 2 recomputes the reach and then does the same; 3
     * clears that bit; 4..6 test a hit 16, 32 or 48 units ahead; 7 ends the script; 0 does
     * nothing.
     */
    static final int[][] attackPatterns = {
        {1, 0, 3, 0, 1, 0, 3, 0, 2, 4, 4, 7},
        {1, 0, 3, 0, 1, 0, 3, 0, 2, 4, 5, 5, 7},
        {1, 0, 3, 0, 1, 0, 3, 0, 2, 4, 5, 6, 6, 7}
        
    };
    /**
     * Per-level attack chance for kind-1 enemies, indexed by gameState[41]-1 (level capped at 15).
     * It is compared with a random 0..255 and multiplied by 4 when the player is within 60 units
     * on both axes, so level 2's 20 becomes 80, about 31 percent per decision.
     */
    static final int[] fireChances = {
        17 - 5, 25 - 5, 17 - 5, 20 - 5, 
        22 - 5, 17 - 5, 22 - 5, 22 - 5, 
        25 - 5, 22 - 5, 22 - 5, 25 - 5, 
        17 - 5, 17 - 5, 25 - 5
        
    };
    /**
     * Indexed by enemy state 0..9 and used as a class. A value of 0 covers states 1..4: tight hit
     * box from 2 to 14 inside the sprite, block reach 11. A value of 1 covers states 5 and 6:
     * wider box from -1 to 16, reach 14. A value of -1 covers states 0, 7, 8 and 9, which the
     * attack line and falling blocks ignore.
     */
    static final int[] moveDirections = {
        -1, 0, 0, 0, 0, 1, 1, -1, -1, -1
    };
    /**
     * Eight enemy records of 17 ints. Slots: 0/1 x,y in world units; 2 direction; 3 state; 4 base
     * sprite; 5 kind; 6 countdown; 7 attack step (-1 idle); 8 sprite offset; 9 turn counter; 10
     * speed accumulator; 11 target lock; 12/13 target x,y; 14 reach row; 15 last horizontal
     * direction; 16 state saved at the first hit.
     */
    int[][] enemies = new int[8][17];
    /**
     * Five block records. Slots: 0/1 x,y; 2 state (0 off, 1 resting, 2 countdown with alternating
     * sprites, 3 falling, 4 breaking, 5 scoring); 3 frame timer; 4 enemies carried; 5 sprite; 6
     * set for blocks loaded from the level map.
     */
    int[][] blocks = new int[5][7];
    /**
     * Static and shared by every instance; resetGame allocates 70 zeroed slots. Slots used here
     * include: 17 intro/ready phase, 18 frame counter, 22 sheet set, 23 retry counter, 24/25
     * player x,y, 26 facing, 27 player action, 28 player sprite, 34 action frame or line length,
     * 35 hit flag, 39 score, 40 level, 48 block sequence, 49 enemies left, 50 bonus phase.
     */
    public static int[] gameState;
    /**
     * Grid of tile codes indexed [column][row]. drawTiles and setTile draw only rows 0..18, and
     * mode 1 fills rows 2 and below with code 13 before any tunnel is painted or dug.
     */
    public int[][] tiles = new int[20][20];
    /**
     * Unit steps per direction: 0 is +x, 1 is +y, 2 is -x, 3 is -y. So (d+2)&3 reverses a
     * direction and (d+1)&3 or (d+3)&3 turns it.
     */
    static final int[] stepX = {1, 0, -1, 0};
    static final int[] stepY = {0, 1, 0, -1};
    /**
     * frameTime when the bonus sprite appeared or was collected; it drives the 10 s and 3 s bonus
     * limits.
     */
    long phaseStartTime;
    /**
     * frameTime when the current attempt began. Its distance from frameTime stages gameState[47],
     * and it is moved back to skip ahead when few enemies remain.
     */
    long levelStartTime;
    /**
     * Raised by isBlockingTile and updateTileAt when digging meets code 13; updateTileMarks clears
     * it per frame and turns it into points.
     */
    boolean hitWall;
    /**
     * Player tile written by updateTileCoords and read by its callers right after; it holds no
     * meaning between calls.
     */
    int tileX;
    int tileY;
    public static int previousMode;
    public Image buffer;
    /**
     * Source for enemy choices; nextInt()&mask gives an evenly spread value in 0..mask.
     */
    private Random random;
    /**
     * Milliseconds of play accumulated from canvas.frameTime. Every timer in this class compares
     * against it.
     */
    private long frameTime;
    /**
     * Static, so this.canvas and canvas name the same field; init sets it.
     */
    public static GameScreen canvas;
    /**
     * Nonzero while a timed wait runs; update then does nothing but check whether it has elapsed.
     */
    private int waitDuration;
    private long waitStart;
    /**
     * frameTime when the ready phase or the latest hit began; the 2 s ready hold and the 1.5 s hit
     * delay measure from it.
     */
    private long stateStart;
    /**
     * Edge key bits (pressed this frame) copied from canvas.lastKeys on each played frame; the
     * intro and ready phases mask them.
     */
    private int keysPressed;
    /**
     * Level key bits (held) copied from canvas.keyHeld; the intro walk ORs its scripted mask into
     * them.
     */
    private int keysHeld;
    /**
     * Top-level state: 0 new game, 1 next level, 2 retry, 3 play, 5 level done, 6 high score, 7
     * end check, 8 paused.
     */
    public static int mode;
    /**
     * Mode entered once the running wait ends.
     */
    public static int nextMode;
    /**
     * Players last started by playMusic and playSound. Both methods stop and deallocate the two
     * current players first, so they leave at most one running.
     */
    public Player musicPlayer = null;
    public Player sfxPlayer = null;

    /**
     * Creates the 128x114 off-screen image that drawTiles and setTile paint and drawScene copies
     * to the screen.
     */
    public GameplayScreen() {
        random = new Random();
        buffer = Image.createImage(128, 114);
    }

    /**
     * Stores the canvas, blanks both soft-key tabs, then draws Menu/Resume when paused and
     * Menu/Pause otherwise.
     */
    public final void init(Canvas canvas) {
        this.canvas = (GameScreen) canvas;
        onEnter();
        if (mode == 8) {
                drawPausedTabs();
        } else {
            drawPlayTabs();
        }
    }

    /**
     * Advances one frame and returns the state to show next: this screen, a new PauseScreen when
     * the Menu tab is chosen, or a TitleScreen after a game that set no new high score.
     */
    public final GameState update() {
        // Added before the pause check, so time passes during a pause and every frameTime timer
        // keeps running.
        frameTime += canvas.frameTime;
        // Tested before keysPressed is refreshed below, so it reads the bits stored on an earlier
        // played frame. Toggling sound also stops every player, and each toggle is saved at once.
        if ((keysPressed & 1024) != 0) {
                this.canvas.saveData.sound = !this.canvas.saveData.sound;
                stopAllSounds();
                canvas.saveData.save();
        }
        if ((keysPressed & 2048) != 0) {
                this.canvas.saveData.vibration = !this.canvas.saveData.vibration;
                canvas.saveData.save();
        }
        // While paused, only the soft keys are handled and nothing else advances. Resume restores
        // previousMode and the play tabs; Menu opens PauseScreen.
        if (mode == 8) {
                if (canvas.softKey == 10 && GameAssets.rightTab == GameAssets.tabResume) {
                        onEnter();
                        drawPlayTabs();
                        mode = previousMode;
                } else {
                        if (canvas.softKey == 9 && GameAssets.leftTab == GameAssets.tabMenu) {
                                return new PauseScreen(this);
                        }
                }
                return this;
        } else {
                // The Pause and Menu soft keys both leave play. Players are stopped and the
                // current mode is kept in previousMode before switching to 8, so Resume continues
                // in the same mode.
                if (canvas.softKey == 10 && GameAssets.rightTab == GameAssets.tabPause || canvas.softKey == 9 && GameAssets.leftTab == GameAssets.tabMenu) {
                        stopMusicPlayer();
                        stopSoundPlayer();
                        previousMode = mode;
                        mode = 8;
                }
                // Pause stays on this screen and shows Menu/Resume; Menu hands this instance to a
                // new PauseScreen.
                if (canvas.softKey == 10 && GameAssets.rightTab == GameAssets.tabPause) {
                        onEnter();
                        drawPausedTabs();
                        return this;
                } else {
                        if (canvas.softKey == 9 && GameAssets.leftTab == GameAssets.tabMenu) {
                                return new PauseScreen(this);
                        }
                }
        }
        // Keys are only refreshed on frames that get past the soft-key handling above.
        keysPressed = canvas.lastKeys;
        keysHeld = canvas.keyHeld;
        // A running wait blocks all game logic. When it has elapsed, the mode becomes nextMode and
        // the frame ends without running that mode.
        if (waitDuration != 0) {
                if (frameTime - waitStart >= (long) waitDuration) {
                        waitDuration = 0;
                        mode = nextMode;
                }
                return this;
        } else {
                switch (mode) {
                        // New game: clears per-game counters and sets the retry counter to 2. The
                        // intro phase [17]=0 applies only before the first level, and 8208 is the
                        // mask the scripted walk starts by holding. There is no break, so control
                        // falls through into the next-level setup.
                        case 0: 
                                gameState[23] = 2;
                                gameState[39] = 0;
                                gameState[45] = 0;
                                if (gameState[40] == 0) {
                                        gameState[17] = 0;
                                }
                                gameState[55] = 8208;
                                gameState[62] = 0;
                        // Next level: raises the level and stores a new best level. It also
                        // derives the capped indices: [41] and [42] are min(level,15), and [43] is
                        // the layout index.
                        case 1:
                                gameState[40]++;
                                if (gameState[40] > canvas.saveData.level) {
                                        saveBestLevel(gameState[40]);
                                }
                                // Any level after the first one in a game starts in phase 4, which
                                // skips the intro walk and cuts a shaft below the start point.
                                if (gameState[17] > 0) {
                                        gameState[17] = 4;
                                }
                                stateStart = frameTime;
                                // [41] stays fixed for the level and picks fireChances. [42]
                                // starts equal to it but hitEnemy may raise it, which speeds
                                // enemies and shortens hit delays until the next level.
                                gameState[41] = gameState[40];
                                if (gameState[41] > 15) {
                                        gameState[41] = 15;
                                }
                                gameState[42] = gameState[41];
                                gameState[43] = gameState[40];
                                if (gameState[43] >= 16) {
                                        // From level 16 the layout cycles through four maps: 16
                                        // gives 12-1=11, 17 gives 13-1=12, 19 gives 15-1=14, and
                                        // 20 returns to 11.
                                        gameState[43] = (gameState[43] & 3) + 12;
                                }
                                --gameState[43];
                                // min(level,18)-1, the index for the per-level tables rowOffsets,
                                // spriteFrames and levelBonusTimes.
                                int idx0 = gameState[40] - 1;
                                if (idx0 > 17) {
                                        idx0 = 17;
                                }
                                int rowIdx = rowOffsets[idx0];
                                int[] dst = GameAssets.frameTable;
                                // Level 12 gives rowOffsets[11]=7, so the first entry is 132 and
                                // the second is (7-6)*12=12.
                                if (rowIdx >= 6) {
                                        dst[232] = 11 * 12;
                                        dst[233] = 0 + (rowIdx - 6) * 12;
                                } else {
                                        dst[232] = 10 * 12;
                                        dst[233] = 0 + rowIdx * 12;
                                }
                                dst[449] = 0 + spriteFrames[idx0] * 8;
                                // The sheet set 0..2 changes every four levels and repeats every
                                // twelve: level 5 gives (4>>2)%3=1, and level 13 gives 3%3=0.
                                gameState[22] = (gameState[40] - 1 >> 2) % 3;
                                gameState[29] = 0;
                                gameState[50] = 0;
                                int tileRow;
                                // Rebuilds the grid: row 0 gets code 12, row 1 code 3, and rows
                                // 2..18 code 13. Row 19 is left as it was.
                                for (int row = 0; row < 19; row++) {
                                        if (row == 0) {
                                                tileRow = 12;
                                        } else {
                                                if (row == 1) {
                                                        tileRow = 3;
                                                } else {
                                                        tileRow = 13;
                                                }
                                        }
                                        for (int t = 0; t < 20; t++) {
                                                this.tiles[t][row] = tileRow;
                                        }
                                }
                                // Every layout starts with a horizontal tunnel over columns 6..11
                                // and rows 9..10, around the player start (64,72), which is tile
                                // (8,9).
                                this.paintTunnel(6, 9, 2);
                                tileRow = gameState[43];
                                // Each tunnelMaps row holds a count followed by (column,row,type)
                                // triples.
                                int tunnelCount = GameAssets.tunnelMaps[tileRow][0];
                                for (int i = 0; i < tunnelCount; i++) {
                                        this.paintTunnel(GameAssets.tunnelMaps[tileRow][1 + i * 3], GameAssets.tunnelMaps[tileRow][2 + i * 3], GameAssets.tunnelMaps[tileRow][3 + i * 3]);
                                }
                                // Phase 4 cuts a two-column shaft through columns 8..9, rows 1..9.
                                // Tiles that are already open become code 12, and code 13 becomes
                                // the vertical pair 1/0. Phase 1 then starts directly, with the
                                // player already placed at the centre.
                                if (gameState[17] == 4) {
                                        for (int t = 1; t <= 9; t++) {
                                                if (this.tiles[8][t] != 13) {
                                                        this.tiles[8][t] = 12;
                                                        this.tiles[9][t] = 12;
                                                } else {
                                                        this.tiles[8][t] = 1;
                                                        this.tiles[9][t] = 0;
                                                }
                                        }
                                        gameState[17] = 1;
                                }
                                this.setupLevel(true);
                                mode = 3;
                                // The buffer is repainted only after every tunnel and the shaft
                                // are written, because paintTunnel and the shaft loop change the
                                // grid without drawing.
                                this.drawTiles();
                                // gameState[62] lets sound 2 play only on the first level of a
                                // game; mode 0 clears it.
                                if (gameState[62] == 0) {
                                        playSound(2);
                                }
                                gameState[62] = 1;
                                break;
                        // Retry after a loss: setupLevel(false) puts the player and the surviving
                        // enemies back at their start points without reloading the map or the
                        // blocks. Then the ready phase begins.
                        case 2: 
                                setupLevel(false);
                                gameState[17] = 1;
                                mode = 3;
                                stateStart = frameTime;
                                break;
                        case 3:
                                // Phase 0, scripted intro. setupLevel starts the player at (96,0)
                                // facing -x. It walks with mask 8208 until it reaches (64,0), then
                                // holds 33024 until y reaches 72, where the ready phase begins.
                                if (gameState[17] == 0) {
                                        // direction and fire keys are replaced by the scripted intro walk
                                        keysHeld &= -127317;
                                        keysPressed &= -127317;
                                        if (gameState[24] == 64 && gameState[25] == 0) {
                                                gameState[55] = 33024;
                                        } else {
                                                if (gameState[25] == 72) {
                                                        gameState[17] = 1;
                                                        gameState[55] = 0;
                                                        stateStart = frameTime;
                                                }
                                        }
                                        keysHeld |= gameState[55];
                                } else {
                                        // Phase 1, ready. Input is masked and the player is pinned
                                        // facing +x with sprite 2. After 2 s phase 3 begins, and
                                        // every active enemy is set to state 2, which ends their
                                        // idle state 1.
                                        if (gameState[17] == 1) {
                                                keysHeld &= -127317;
                                                keysPressed &= -127317;
                                                gameState[26] = 0;
                                                gameState[31] = (gameState[24] + 6) / 8;
                                                gameState[32] = (gameState[25] + 6) / 8;
                                                gameState[33] = gameState[26];
                                                gameState[28] = 2;
                                                gameState[29] = 0;
                                                gameState[59] = 0;
                                                if (frameTime - stateStart >= 2000L) {
                                                        gameState[17] = 3;
                                                        for (tileRow = 0; tileRow < 8; tileRow++) {
                                                                if (enemies[tileRow][3] != 0) {
                                                                        enemies[tileRow][3] = 2;
                                                                }
                                                        }
                                                }
                                        }
                                }
                                // gameState[59] is raised when a key in mask 61780 is held during
                                // phase 3 while walking, and no effect is running other than
                                // musics[0] or musics[1]. It is lowered when no such key is held
                                // while one of those two is the current effect.
                                if ((keysHeld & 61780) != 0 && gameState[17] >= 3) {
                                        if (mode != 5 && gameState[27] == 2 && (sfxPlayer == null || sfxPlayer == canvas.musics[0] || sfxPlayer == canvas.musics[1] || sfxPlayer.getState() != Player.STARTED)) {
                                                gameState[59] = 1;
                                        }
                                } else if (sfxPlayer == canvas.musics[0] || sfxPlayer == canvas.musics[1]) {
                                        gameState[59] = 0;
                                }
                                // The 65536 bit, pressed while walking, starts the attack line at
                                // length 0 and plays sounds[0].
                                if ((keysPressed & 65536) != 0 && gameState[27] == 2) {
                                        gameState[27] = 3;
                                        gameState[34] = 0;
                                        playMusic(0);
                                }
                                // moving means a direction key was held; atTileBoundary means y
                                // lies on a row line. onPlatform means any of the player's 2x2
                                // tiles, found through updateTileCoords, is still code 13, which
                                // slows movement.
                                int moving = 0;
                                int atTileBoundary = 0;
                                int onPlatform = 0;
                                hitWall = false;
                                updateTileCoords(gameState[26]);
                                if (this.tiles[tileX][tileY] == 13 || this.tiles[tileX + 1][tileY] == 13 || this.tiles[tileX][tileY + 1] == 13 || this.tiles[tileX + 1][tileY + 1] == 13) {
                                        onPlatform = 1;
                                }
                                // Player action machine: 1 hit, 2 walking, 3 attack line
                                // extending, 4 attached to an enemy, 5 dying, 6 carried by a
                                // falling block.
                                switch (gameState[27]) {
                                        case 2:
                                                // Vertical turns need x on a 16-unit column.
                                                // Horizontal turns need y on a row line: y=0, or y
                                                // of at least 24 with y+8 a multiple of 16 (24, 40,
                                                // 56 and so on). Reversing is allowed anywhere.
                                                boolean xAligned = (gameState[24] & 15) == 0;
                                                if (gameState[25] == 0) {
                                                        atTileBoundary = 1;
                                                } else {
                                                        if (gameState[25] >= 24) {
                                                                atTileBoundary = (gameState[25] + 8 & 15) == 0 ? 1 : 0;
                                                        }
                                                }
                                                // Keys are checked in the order -x, +x, -y, +y. A
                                                // new direction is only taken on a grid line; until
                                                // then the player keeps moving the current way.
                                                if ((keysHeld & 8208) != 0) {
                                                        moving = 1;
                                                        if (atTileBoundary != 0 || gameState[26] == 0) {
                                                                gameState[26] = 2;
                                                        }
                                                } else if ((keysHeld & 16448) != 0) {
                                                        moving = 1;
                                                        if (atTileBoundary != 0 || gameState[26] == 2) {
                                                                gameState[26] = 0;
                                                        }
                                                } else if ((keysHeld & 4100) != 0) {
                                                        // At y=0 the -y key cannot move the player, and a
                                                        // player facing -y there is turned to +x.
                                                        if (gameState[25] == 0) {
                                                                if (gameState[26] == 3) {
                                                                        gameState[26] = 0;
                                                                }
                                                        } else {
                                                                moving = 1;
                                                                if (xAligned || gameState[26] == 1) {
                                                                        gameState[26] = 3;
                                                                }
                                                        }
                                                } else if ((keysHeld & 33024) != 0) {
                                                        moving = 1;
                                                        if (xAligned || gameState[26] == 3) {
                                                                gameState[26] = 1;
                                                        }
                                                }
                                                // A block that is present and not scoring stops
                                                // movement when it sits exactly 16 units ahead on
                                                // the same line. For example, a player facing +x at
                                                // (48,72) is stopped by a block at (64,72).
                                                int moveOk = moving;
                                                if (moving != 0) {
                                                        for (int k = 0; k < 5; ++k) {
                                                                if (blocks[k][2] != 0 && (blocks[k][2] != 5)) {
                                                                    switch (gameState[26]) {
                                                                        case 0: 
                                                                            if (gameState[25] == blocks[k][1] && gameState[24] == blocks[k][0] - 16) {
                                                                                    moveOk = 0;
                                                                            }
                                                                            break;
                                                                        case 1: 
                                                                            if (gameState[24] == blocks[k][0] && gameState[25] == blocks[k][1] - 16) {
                                                                                    moveOk = 0;
                                                                            }   break;
                                                                        case 2: 
                                                                            if (gameState[25] == blocks[k][1] && gameState[24] == blocks[k][0] + 16) {
                                                                                    moveOk = 0;
                                                                            }
                                                                            break;
                                                                        case 3: 
                                                                            if (gameState[24] == blocks[k][0] && gameState[25] == blocks[k][1] + 16) {
                                                                                    moveOk = 0;
                                                                            }
                                                                            break;
                                                                        default:
                                                                            break;
                                                                        }
                                                                }
                                                }
                                            }
                                                // Sub-step accumulator: +64 per frame in code 13 and
                                                // +80 elsewhere, and each carry past 256 moves 4
                                                // units. That is one step every 4 frames in code 13,
                                                // and elsewhere 80, 160, 240, then 320 carries and
                                                // leaves 64.
                                                if (moveOk != 0) {
                                                    if (onPlatform != 0) {
                                                        gameState[30] += 64;
                                                    } else {
                                                    gameState[30] += 80;
                                                    }
                                                    if ((gameState[30] & 256) != 0) {
                                                        gameState[30] &= 255;
                                                        // A turn costs one carry. The step is skipped and
                                                        // 254 is stored, so the next frame's addition
                                                        // carries at once (254+64=318) in the new direction.
                                                        if (gameState[26] == gameState[33]) {
                                                            gameState[24] += stepX[gameState[26]] * 4;
                                                            gameState[25] += stepY[gameState[26]] * 4;
                                                            // Clamps the player to the playfield: x in 0..144, y
                                                            // in 0..136.
                                                            if (gameState[24] < 0) {
                                                                gameState[24] = 0;
                                                            }
                                                            if (gameState[25] < 0) {
                                                                gameState[25] = 0;
                                                            }
                                                            if (gameState[24] >= 144) {
                                                                gameState[24] = 144;
                                                            }
                                                            if (gameState[25] >= 136) {
                                                                gameState[25] = 136;
                                                            }
                                                        } else {
                                                            gameState[30] = 254;
                                                        }
                                                     }
                                                }
                                                if (gameState[27] != 6) {
                                                    updateTileMarks();
                                                }
                                                // Each direction owns 13 sprite ids starting at
                                                // 2+dir*13. Offsets: +0/+1 walking in code 13, +4/+5
                                                // walking elsewhere, +2/+3 attached, +6 extending,
                                                // +7 hit, +8 carried, +9..+12 dying. The second
                                                // walking frame shows on two of every four frames.
                                                if (onPlatform != 0) {
                                                    gameState[28] = 2 + gameState[26] * 13;
                                                } else {
                                                    gameState[28] = 2 + gameState[26] * 13 + 4;
                                                }
                                                if (moving != 0) {
                                                    if ((gameState[18] & 2) == 0) {
                                                        ++gameState[28];
                                                    }
                                                }
                                                // Stores this frame's facing; the next frame's turn
                                                // check and updateTileMarks compare against it.
                                                gameState[33] = gameState[26];
                                                break;
                                            // Extending: the line grows 4 units per frame and the
                                            // action ends once it passes 36. updateAimPoint puts
                                            // the tip at [37],[38] ahead of the player.
                                            case 3:
                                                gameState[28] = 8 + gameState[26] * 13;
                                                gameState[34] += 4;
                                                updateAimPoint();
                                                if (gameState[34] > 36) {
                                                    gameState[27] = 2;
                                                }
                                                // The tip must lie within x 0..159 and y 8..151;
                                                // outside, the action ends.
                                                if (gameState[37] >= 0 && gameState[37] < 160 && gameState[38] >= 8 && gameState[38] < 152) {
                                                // Horizontal line: while shorter than 6 units, the
                                                // action ends if the tip column on the player's rows
                                                // holds code 13. After that it ends unless both tip
                                                // tiles are 2, 3 or 12, so the line only travels
                                                // along open horizontal tunnel. The vertical case
                                                // uses codes 1, 0 and 12.
                                                if ((gameState[26] & 1) == 0) {
                                                    int tileAtX = this.tiles[gameState[37] / 8][gameState[25] / 8];
                                                    int tileAtX1 = this.tiles[gameState[37] / 8][gameState[25] / 8 + 1];
                                                    if (gameState[34] < 6) {
                                                        if (tileAtX == 13 || tileAtX1 == 13) {
                                                            gameState[27] = 2;
                                                        }
                                                    } else if ((tileAtX != 2 && tileAtX != 3 && tileAtX != 12) || (tileAtX1 != 2 && tileAtX1 != 3 && tileAtX1 != 12)) {
                                                    gameState[27] = 2;
                                                    }
                                                } else {
                                                    int tileAtY = this.tiles[gameState[24] / 8][gameState[38] / 8];
                                                    int tileAtY1 = this.tiles[gameState[24] / 8 + 1][gameState[38] / 8];
                                                    if (gameState[34] < 6) {
                                                                if (tileAtY == 13 || tileAtY1 == 13) {
                                                                    gameState[27] = 2;
                                                                }
                                                        } else {
                                                            if ((tileAtY != 1 && tileAtY != 0 && tileAtY != 12)||(tileAtY1 != 1 && tileAtY1 != 0 && tileAtY1 != 12)){
                                                                gameState[27] = 2;
                                                            }
                                                    }
                                                }
                                                } else {
                                                    gameState[27] = 2;
                                                }
                                                // The first enemy whose hit box contains the tip is
                                                // attached: the tight box for states 1..4, the wider
                                                // one for states 5 and 6. Its index goes into both
                                                // [63] and [52], and the line grows one more step
                                                // before hitEnemy.
                                                for (int i2 = 0; i2 < 8; i2++) {
                                                    int moveDirStatus = moveDirections[enemies[i2][3]];
                                                    boolean hit = false;
                                                    if (moveDirStatus == 0 && gameState[37] >= enemies[i2][0] + 2 && gameState[37] <= enemies[i2][0] + 14 && gameState[38] >= enemies[i2][1] + 2 && gameState[38] <= enemies[i2][1] + 14) {
                                                        hit = true;
                                                    }
                                                    if (moveDirStatus == 1 && gameState[37] >= enemies[i2][0] - 1 && gameState[37] <= enemies[i2][0] + 16 && gameState[38] >= enemies[i2][1] - 1 && gameState[38] <= enemies[i2][1] + 16) {
                                                        hit = true;
                                                    }
                                                    if (hit) {
                                                        gameState[63] = i2;
                                                        gameState[27] = 4;
                                                        gameState[36] = 0;
                                                        gameState[52] = i2;
                                                        gameState[34] += 4;
                                                        updateAimPoint();
                                                        hitEnemy(i2);
                                                        break;
                                                    }
                                                }
                                                break;
                                            // Attached: holding 65536, or a count already running,
                                            // advances [36]. hitEnemy repeats when the count
                                            // reaches 3. The count wraps at 15 and resets once it
                                            // reaches 12 with the key released. Sprite +3 shows on
                                            // counts 3..6, and any key in mask 61780 detaches the
                                            // player.
                                            case 4:
                                                if (((keysHeld & 65536) != 0) || gameState[36] != 0) {
                                                    ++gameState[36];
                                                }
                                                if (gameState[36] >= 12 && ((keysHeld & 65536) == 0)) {
                                                    gameState[36] = 0;
                                                }
                                                if (gameState[36] == 15) {
                                                    gameState[36] = 0;
                                                }
                                                if (gameState[36] == 3) {
                                                    hitEnemy(gameState[52]);
                                                }
                                                if (gameState[36] >= 3 && gameState[36] <= 6) {
                                                    gameState[28] = 2 + gameState[26] * 13 + 3;
                                                } else {
                                                    gameState[28] = 2 + gameState[26] * 13 + 2;
                                                }
                                                if ((keysHeld & 61780) != 0) {
                                                    gameState[27] = 2;
                                                }
                                            break;
                                            // Dying: [34] counts frames from 0. Sprites +9..+12
                                            // change every 4 frames, and from 16 the player is
                                            // hidden. At 26 either the final pause starts (no
                                            // retries left) or a retry is used.
                                            case 5:
                                                if (gameState[34] < 16) {
                                                    gameState[28] = 2 + 13 * gameState[26] + 9 + gameState[34] / 4;
                                                } else {
                                                    gameState[28] = -1;
                                                }
                                                // With no retries left, a 1 s wait returns to this
                                                // same mode. [34] has been raised past 26 by then,
                                                // so the next frame takes the 27 branch, shows the
                                                // game-over sprite and waits 4 s before mode 7.
                                                if (gameState[34] == 26) {
                                                    if (gameState[23] == 0) {
                                                        waitStart = frameTime;
                                                        waitDuration = 1000;
                                                        nextMode = mode;
                                                    } else {
                                                        // If no enemies remain, [35]=2 lets the level-end
                                                        // check below pass this frame, so the level counts
                                                        // as cleared. Otherwise mode 2 restarts the attempt.
                                                        --gameState[23];
                                                        if (gameState[49] == 0) {
                                                            gameState[35] = 2;
                                                        } else {
                                                            mode = 2;
                                                        }
                                                    }
                                                }
                                                if (gameState[34] == 27) {
                                                    playSound(4);
                                                    gameState[17] = -1;
                                                    waitStart = frameTime;
                                                    waitDuration = 4000;
                                                    nextMode = 7;
                                                }
                                                ++gameState[34];
                                                break;
                                            default:
                                            break;
                                        }
                                // A hit resolves 1.5 s after startHitReaction, and only when no
                                // block sequence is running ([48]==0). The dying action starts, a
                                // pending bonus (phase 2 or 3) is cut to phase 4, and the device
                                // vibrates if vibration is enabled; a failing vibration call is
                                // ignored.
                                if (gameState[27] != 5 && gameState[27] != 6 && gameState[35] != 0 && gameState[48] == 0 && frameTime - stateStart >= 1500L) {
                                        gameState[27] = 5;
                                        if (gameState[50] > 1) {
                                                gameState[50] = 4;
                                        }
                                        playMusic(4);
                                        gameState[34] = 0;
                                        if (canvas.saveData.vibration) {
                                                try {
                                                        DeviceControl.startVibra(80, 1750L);
                                                    } catch (Exception e) {
                                                        }
                                                }
                                }
                                // Enemies freeze while a hit is pending, except those in states 7
                                // and 9, which finish their removal countdown.
                                for (int e = 0; e < 8; e++) {
                                    if (gameState[35] == 0 || enemies[e][3] == 7 || enemies[e][3] == 9) {
                                        switch (enemies[e][3]) {
                                            case 2:
                                                // State 2 speed row: 1 + (gameState[47]&3), which
                                                // maps stage 0 to 1, stages 1 and 5 to 2 and stage 6
                                                // to 3. Kind 1 adds 3, and the top row y=0 uses row
                                                // 0. Kind 1 on the top row gets +10, and from level
                                                // 4 an enemy at y=1 gets +30. The sum is capped at
                                                // 255, so at most one carry per frame.
                                                int animFrame = 1 + (gameState[47] & 3);
                                                if (enemies[e][5] == 1) {
                                                    animFrame += 3;
                                                }
                                                if (enemies[e][1] == 0) {
                                                    animFrame = 0;
                                                }
                                                int speed = damageTable[animFrame][gameState[42] - 1] * 100 / 100;
                                                if (enemies[e][5] == 1 && enemies[e][1] == 0) {
                                                    speed += 10;
                                                }
                                                if (enemies[e][1] == 1 && gameState[40] >= 4) {
                                                    speed += 30;
                                                }
                                                if (speed > 255) {
                                                    speed = 255;
                                                }
                                                enemies[e][10] += speed;
                                                // xAxis and yAxis test grid lines as for the player.
                                                // An enemy on neither line is sent to state 3 by
                                                // stunEnemy.
                                                boolean xAxis = (enemies[e][0] & 15) == 0;
                                                boolean yAxis;
                                                if (enemies[e][1] >= 24) {
                                                    yAxis = (enemies[e][1] + 8 & 15) == 0;
                                                } else {
                                                    yAxis = enemies[e][1] == 0;
                                                }
                                                if (!xAxis && !yAxis) {
                                                    stunEnemy(e);
                                                }
                                                // Steps of 2 units happen only on accumulator
                                                // carries, and choosing a direction also needs the
                                                // enemy on both grid lines.
                                                if ((enemies[e][10] & 256) != 0) {
                                                    enemies[e][10] &= 255;
                                                    if (xAxis && yAxis) {
                                                        int dir = -1;
                                                        // A kind-1 enemy with no script may start one when
                                                        // facing along x at x>=16 and the roll falls below
                                                        // the chance. computeWallDistance then picks the
                                                        // reach row, and a result of -1 cancels the start.
                                                        if (enemies[e][5] == 1) {
                                                            if (enemies[e][7] < 0) {
                                                                int chance = fireChances[gameState[41] - 1];
                                                                if (Math.abs(gameState[24] - enemies[e][0]) < 60 && Math.abs(gameState[25] - enemies[e][1]) < 60) {
                                                                    chance *= 4;
                                                                }
                                                                if ((enemies[e][2] & 1) == 0 && chance > (random.nextInt() & 255) && enemies[e][0] >= 16 && enemies[e][2] <= 128) {
                                                                    computeWallDistance(e);
                                                                    if (enemies[e][14] >= 0) {
                                                                        enemies[e][7] = 0;
                                                                    }
                                                                }
                                                            }
                                                            // While a script runs, one step executes per carry
                                                            // and the enemy does not move. The break leaves the
                                                            // state switch, so the sprite code below is skipped
                                                            // for this enemy this frame.
                                                            if (enemies[e][7] >= 0) {
                                                                switch (attackPatterns[enemies[e][14]][enemies[e][7]]) {
                                                                    // Step 2 recomputes the reach and falls through into
                                                                    // step 1.
                                                                    case 2: 
                                                                        computeWallDistance(e);
                                                                    case 1: 
                                                                        enemies[e][8] |= 4;
                                                                        break;
                                                                    case 3: 
                                                                        enemies[e][8] &= -5;
                                                                        break;
                                                                    case 4: 
                                                                        checkHitDistance(e, 1);
                                                                        break;
                                                                    case 5: 
                                                                        checkHitDistance(e, 2);
                                                                        break;
                                                                    case 6: 
                                                                        checkHitDistance(e, 3);
                                                                        break;
                                                                    case 7: 
                                                                        enemies[e][7] = -2;
                                                                        break;
                                                                    default:
                                                                }
                                                                ++enemies[e][7];
                                                                isPlayerNear(e);
                                                                break;
                                                            }
                                                        }
                                                        // Chase: try one axis toward the target, chosen at
                                                        // random, then the other, never reversing. Kind 1
                                                        // also tries an axis on which it is already level
                                                        // with the target. When only one enemy remains, a
                                                        // kind-0 enemy heads for (-16,0) instead of the
                                                        // player.
                                                        boolean moved = false;
                                                        int axisPref = random.nextInt() & 1;
                                                        int targetX = gameState[24];
                                                        int targetY = gameState[25];
                                                        if (gameState[49] == 1 && enemies[e][5] == 0) {
                                                            targetX = -16;
                                                            targetY = 0;
                                                        }
                                                        for (int axis = 0; axis < 2; axis++) {
                                                            if (axisPref == 0) {
                                                                if (enemies[e][0] != targetX || enemies[e][5] == 1) {
                                                                    if (enemies[e][0] <= targetX) {
                                                                        dir = 0;
                                                                    } else {
                                                                        dir = 2;
                                                                    }
                                                                    if (((dir + 2) & 3) != enemies[e][2]) {
                                                                        moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                                    }
                                                                }
                                                            } else {
                                                                if (enemies[e][1] != targetY || enemies[e][5] == 1) {
                                                                    if (enemies[e][1] <= targetY) {
                                                                        dir = 1;
                                                                    } else {
                                                                        dir = 3;
                                                                    }
                                                                    if (((dir + 2) & 3) != enemies[e][2]) {
                                                                        moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                                    }
                                                                }
                                                            }
                                                            if (moved) {
                                                                break;
                                                            }
                                                            axisPref ^= 1;
                                                        }
                                                        // Fallbacks when both axes fail. First keep going
                                                        // straight. If that fails, with chance 10/16 try the
                                                        // turn (d+3)&3, which resets the turn counter to 3,
                                                        // then the opposite side. Last, reverse. Each
                                                        // fallback other than that first turn raises
                                                        // enemies[e][9]; at 6, or with no way open, the
                                                        // enemy goes to state 3.
                                                        if (!moved) {
                                                            dir = enemies[e][2];
                                                            moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                            if (!moved && (random.nextInt() & 15) < 10) {
                                                                dir = (dir + 3) & 3;
                                                                moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                                if (moved) {
                                                                    enemies[e][9] = 3;
                                                                } else {
                                                                    dir = (dir + 2) & 3;
                                                                    moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                                    if (moved) {
                                                                        ++enemies[e][9];
                                                                    }
                                                                }
                                                            }
                                                            if (!moved) {
                                                                dir = (enemies[e][2] + 2) & 3;
                                                                moved = canMove(enemies[e][0], enemies[e][1], dir);
                                                                if (moved) {
                                                                    ++enemies[e][9];
                                                                } else {
                                                                    stunEnemy(e);
                                                                }
                                                            }
                                                            if (enemies[e][9] == 6) {
                                                                stunEnemy(e);
                                                            }
                                                        }
                                                        // Only directions along x are kept in [15], which
                                                        // picks the facing sprites.
                                                        enemies[e][2] = dir;
                                                        if ((dir & 1) == 0) {
                                                            enemies[e][15] = dir;
                                                        }
                                                    }
                                                    // The last enemy, once on the top row, is forced
                                                    // toward -x.
                                                    if (gameState[49] == 1 && enemies[e][1] == 0) {
                                                        enemies[e][2] = 2;
                                                        enemies[e][15] = 2;
                                                    }
                                                    enemies[e][0] += stepX[enemies[e][2]] * 2;
                                                    enemies[e][1] += stepY[enemies[e][2]] * 2;
                                                    // While a block sequence has started ([48]==1), a
                                                    // stored -y direction is replaced by +y. The last
                                                    // enemy heading +y is sent to state 3.
                                                    if (gameState[48] == 1 && enemies[e][2] == 3) {
                                                        enemies[e][2] = 1;
                                                    }
                                                    if (gameState[49] == 1 && enemies[e][2] == 1) {
                                                        stunEnemy(e);
                                                    }
                                                    // Reaching x<=-16 removes the enemy and sets the
                                                    // remaining count to 0, which ends the level.
                                                    if (enemies[e][0] <= -16) {
                                                        gameState[49] = 0;
                                                        enemies[e][3] = 0;
                                                    }
                                                }
                                                // Sprite for state 2: kind 0 uses 66 or 59 by
                                                // facing, with offset 1 on 12 of every 16 frames.
                                                // Kind 1 without a script uses 84 or 75 with offset
                                                // 1 on 4 of every 8 frames; during a script its
                                                // offsets come from the script steps.
                                                isPlayerNear(e);
                                                if (enemies[e][5] == 0) {
                                                    if (enemies[e][15] == 2) {
                                                        enemies[e][4] = 66;
                                                    } else {
                                                        enemies[e][4] = 59;
                                                    }
                                                    if (((gameState[18] & 15) >= 4)) {
                                                        enemies[e][8] = 1;
                                                    } else {
                                                        enemies[e][8] = 0;
                                                    }
                                                } else if (enemies[e][7] < 0) {
                                                    if (enemies[e][15] == 2) {
                                                        enemies[e][4] = 84;
                                                    } else {
                                                        enemies[e][4] = 75;
                                                    }
                                                    if (((gameState[18] & 7) >= 4)) {
                                                        enemies[e][8] = 1;
                                                    } else {
                                                        enemies[e][8] = 0;
                                                    }
                                                }
                                                break;
                                            // State 3 moves straight toward a target regardless of
                                            // tiles; [6] counts down a minimum time before the
                                            // enemy may rejoin state 2.
                                            case 3:
                                                if (enemies[e][6] != 0) {
                                                    --enemies[e][6];
                                                }
                                                // Row 0 speed, plus one per level beyond 30, capped
                                                // at 255.
                                                int speedd = damageTable[0][gameState[42] - 1] * 100 / 100;
                                                if (gameState[40] >= 30) {
                                                    speedd += gameState[40] - 30;
                                                }
                                                if (speedd > 255) {
                                                    speedd = 255;
                                                }
                                                enemies[e][10] += speedd;
                                                if ((enemies[e][10] & 256) != 0) {
                                                    enemies[e][10] &= 255;
                                                    // The target follows the player, or is (16,0) while
                                                    // only one enemy remains. The first time the enemy
                                                    // comes within 32 units of the player on both axes,
                                                    // [11] freezes the target.
                                                    if (enemies[e][11] == 0) {
                                                        if (gameState[49] == 1) {
                                                            enemies[e][12] = 16;
                                                            enemies[e][13] = 0;
                                                        } else {
                                                            enemies[e][12] = gameState[24];
                                                            enemies[e][13] = gameState[25];
                                                            if (Math.abs(enemies[e][0] - gameState[24]) <= 32 && Math.abs(enemies[e][1] - gameState[25]) <= 32) {
                                                                enemies[e][11] = 1;
                                                            }
                                                        }
                                                    }
                                                    // true once the last step was vertical; the snap check starts on that axis
                                                    boolean moved = false;
                                                    // Each carry moves 2 units toward the target along
                                                    // one randomly chosen axis, or not at all if already
                                                    // level with it on that axis.
                                                    if ((random.nextInt() & 1) == 0) {
                                                        if (enemies[e][12] > enemies[e][0]) {
                                                            enemies[e][0] += 2;
                                                        } else {
                                                            if (enemies[e][12] < enemies[e][0]) {
                                                                enemies[e][0] -= 2;
                                                            }
                                                        }
                                                    } else {
                                                        if (enemies[e][13] > enemies[e][1]) {
                                                            enemies[e][1] += 2;
                                                            moved = true;
                                                        } else {
                                                            if (enemies[e][13] < enemies[e][1]) {
                                                                enemies[e][1] -= 2;
                                                                moved = true;
                                                            }
                                                        }
                                                    }
                                                    // Once [6] reaches 0, the enemy rejoins state 2 at
                                                    // the first check that finds it on a grid line with
                                                    // none of its 2x2 tiles code 13. The other axis is
                                                    // then snapped: x to the nearest multiple of 16 (37
                                                    // becomes 32, 41 becomes 48), y to a row line (51
                                                    // gives 43, then 32+16=48, then 56).
                                                    if (enemies[e][6] == 0) {
                                                        for (int axiss = 0; axiss < 2; axiss++) {
                                                            if (!moved) {
                                                                if ((enemies[e][0] & 15) == 0 && isFreeArea(enemies[e][0], enemies[e][1])) {
                                                                    // Near the top, y below 14 snaps to 0 and y from 14
                                                                    // to 23 snaps to (y&496)+16.
                                                                    if (enemies[e][1] < 14) {
                                                                        enemies[e][1] = 0;
                                                                    } else {
                                                                        if (enemies[e][1] < 24) {
                                                                            enemies[e][1] = (enemies[e][1] & 496) + 16;
                                                                        } else {
                                                                            enemies[e][1] -= 8;
                                                                            enemies[e][1] = (enemies[e][1] & 496) + ((enemies[e][1] & 15) + 8 & 16);
                                                                            enemies[e][1] += 8;
                                                                        }
                                                                    }
                                                                    enemies[e][3] = 2;
                                                                    break;
                                                                }
                                                            } else {
                                                                boolean alignedNow = false;
                                                                if (enemies[e][1] >= 24) {
                                                                    alignedNow = (enemies[e][1] & 15) == 8;
                                                                } else {
                                                                    alignedNow = enemies[e][1] == 0;
                                                                }
                                                                if (alignedNow && isFreeArea(enemies[e][0], enemies[e][1])) {
                                                                    enemies[e][0] = (enemies[e][0] & 496) + ((enemies[e][0] & 15) + 8 & 16);
                                                                    enemies[e][3] = 2;
                                                                    break;
                                                                }
                                                            }
                                                            moved = !moved;
                                                        }
                                                    }
                                                }
                                                // Touching the player starts the hit and restores
                                                // the normal sprite. Otherwise sprite 73 (kind 0) or
                                                // 93 (kind 1) shows, with offset 1 on 8 of every 16
                                                // frames, unless the enemy has just rejoined state
                                                // 2.
                                                if (isPlayerNear(e)) {
                                                    stunEnemyIdle(e);
                                                } else {
                                                    if (enemies[e][3] == 2) {
                                                        stunEnemyIdle(e);
                                                    } else if (enemies[e][5] == 0) {
                                                        enemies[e][4] = 73;
                                                        if (((gameState[18] & 15) >= 8)) {
                                                            enemies[e][8] = 1;
                                                        } else {
                                                            enemies[e][8] = 0;
                                                        }
                                                    } else {
                                                        enemies[e][4] = 93;
                                                        if (((gameState[18] & 15) >= 8)) {
                                                            enemies[e][8] = 1;
                                                        } else {
                                                            enemies[e][8] = 0;
                                                        }
                                                    }
                                                }
                                                break;
                                            // State 4: counts down. At 0 the enemy returns to the
                                            // state saved in [16] and the player is released if
                                            // attached to it.
                                            case 4:
                                                enemies[e][8] = 0;
                                                --enemies[e][6];
                                                if (enemies[e][6] == 0) {
                                                    enemies[e][3] = enemies[e][16];
                                                    if (gameState[27] == 4 && gameState[63] == e) {
                                                        gameState[27] = 2;
                                                    }
                                                    stunEnemyIdle(e);
                                                }
                                                break;
                                            // States 5 and 6: when the countdown ends, the enemy
                                            // sinks back one state with a fresh delay from
                                            // attackDelays.
                                            case 5:
                                                --enemies[e][6];
                                                if (enemies[e][6] == 0) {
                                                    setEnemyHurt(e);
                                                    setEnemyDelay(e);
                                                }
                                                break;
                                            case 6:
                                                --enemies[e][6];
                                                if (enemies[e][6] == 0) {
                                                    setEnemyDying(e);
                                                    setEnemyDelay(e);
                                                }
                                                break;
                                            // State 7: after its countdown, the enemy shows sprite
                                            // 113 for 20 frames in state 9, then is removed and
                                            // the remaining count drops.
                                            case 7:
                                                --enemies[e][6];
                                                if (enemies[e][6] == 0) {
                                                    enemies[e][3] = 9;
                                                    enemies[e][6] = 20;
                                                    enemies[e][4] = 113;
                                                }
                                                break;
                                            case 9:
                                                --enemies[e][6];
                                                if (enemies[e][6] == 0) {
                                                    --gameState[49];
                                                    enemies[e][3] = 0;
                                                }
                                            default:
                                        }
                                    }
                                }
                // Blocks update except during the ready phase. While a hit is pending they only
                // update if a block sequence is already running.
                if (gameState[17] != 1 && (gameState[35] == 0 || gameState[48] != 0)) {
                    for (int b = 0; b < 5; b++) {
                        switch (blocks[b][2]) {
                            // Resting: when both tiles below are listed in solidTilesA/B, a
                            // 24-frame countdown starts and [48]=1 marks a block sequence as
                            // running.
                            case 1:
                                if (updateBlock(b, false)) {
                                    blocks[b][3] = 24;
                                    blocks[b][2] = 2;
                                    gameState[48] = 1;
                                }
                                break;
                            // Countdown: sprites 55 and 54 alternate every 6 frames, sounds[6]
                            // plays at 1, and at 0 the block starts falling with no carried
                            // enemies.
                            case 2:
                                int ffr = blocks[b][3];
                                if (ffr == 24 || ffr == 12) {
                                    blocks[b][5] = 55;
                                }
                                if (ffr == 18 || ffr == 6) {
                                    blocks[b][5] = 54;
                                }
                                if (ffr == 20) {
                                    gameState[48] = 1;
                                }
                                if (ffr == 1) {
                                    playMusic(6);
                                }
                                if (ffr == 0) {
                                    blocks[b][4] = 0;
                                    blocks[b][2] = 3;
                                } else {
                                    blocks[b][3] = ffr - 1;
                                }
                                break;
                            // Falling: the block moves 4 units per frame while updateBlock(b,true)
                            // finds listed tiles below, clearing the row it passes.
                            case 3:
                                if (updateBlock(b, true)) {
                                    int dy = gameState[25] - blocks[b][1];
                                    // A player within 6 units on x and 0..17 units below the block
                                    // is caught. The action becomes 6, a -x facing becomes +x and
                                    // +y becomes -y, and the player is lifted 8 units. While
                                    // caught, the player moves 4 units per frame with the block.
                                    if (gameState[27] != 6) {
                                        if (Math.abs(gameState[24] - blocks[b][0]) <= 6 && dy >= 0 && dy <= 17) {
                                            gameState[27] = 6;
                                            playMusic(7);
                                            stopSoundPlayer();
                                            if (gameState[26] == 2) {
                                                gameState[26] = 0;
                                            } else {
                                                if (gameState[26] == 1) {
                                                    gameState[26] = 3;
                                                }
                                            }
                                            if (gameState[35] == 0) {
                                                gameState[28] = 2 + gameState[26] * 13 + 8;
                                            }
                                            gameState[25] -= 8;
                                        }
                                    } else {
                                        gameState[25] += 4;
                                    }
                                    // Enemies in states 1..6 within reach (11 units, or 14 when in
                                    // states 5 and 6) and 0..11 units below are carried in state
                                    // 8. The player is released if attached to one of them, kind-1
                                    // scripts are cancelled, and each carried enemy raises [4].
                                    for (int e = 0; e < 8; e++) {
                                        if (moveDirections[enemies[e][3]] >= 0) {
                                            int length = 11;
                                            if (moveDirections[enemies[e][3]] == 1) {
                                                length = 14;
                                            }
                                            int relY = enemies[e][1] - blocks[b][1];
                                            if (Math.abs(enemies[e][0] - blocks[b][0]) <= length && relY >= 0 && relY <= 11) {
                                                if (gameState[27] == 4 && gameState[63] == e) {
                                                    gameState[27] = 2;
                                                }
                                                enemies[e][3] = 8;
                                                playMusic(7);
                                                if (enemies[e][5] == 0) {
                                                    if (enemies[e][15] == 2) {
                                                        enemies[e][4] = 68;
                                                    } else {
                                                        enemies[e][4] = 61;
                                                    }
                                                } else {
                                                    if (enemies[e][15] == 2) {
                                                        enemies[e][4] = 86;
                                                    } else {
                                                        enemies[e][4] = 77;
                                                    }
                                                    enemies[e][7] = -1;
                                                }
                                                enemies[e][8] = 0;
                                                enemies[e][1] -= 2;
                                                ++blocks[b][4];
                                            }
                                        }
                                    }
                                    // Carried enemies move down 4 units per frame with the block.
                                    blocks[b][1] += 4;
                                    for (int i3 = 0; i3 < 8; i3++) {
                                        if (enemies[i3][3] == 8) {
                                            enemies[i3][1] += 4;
                                        }
                                    }
                                } else {
                                    // Stopped: [48]=2, then state 4 if nothing was carried,
                                    // otherwise state 5.
                                    blocks[b][3] = 0;
                                    gameState[48] = 2;
                                    playMusic(8);
                                    if (blocks[b][4] == 0) {
                                        blocks[b][2] = 4;
                                    } else {
                                        blocks[b][2] = 5;
                                    }
                                }
                                break;
                            // Breaking: sprites 56 and 57 over 16 frames, then the block is
                            // removed. A carried player gets startHitReaction(0), which leads to
                            // the dying action 1.5 s later, and the bonus phase advances.
                            case 4:
                                blocks[b][5] = 56 + blocks[b][3] / 8;
                                ++blocks[b][3];
                                if (blocks[b][3] >= 16) {
                                    blocks[b][2] = 0;
                                    gameState[48] = 0;
                                    if (gameState[27] == 6) {
                                        startHitReaction(0);
                                    }
                                    advancePhase();
                                }
                                break;
                            // Scoring: at frame 16 the block awards bonusScores by carried count,
                            // removes the carried enemies and shows sprite 114. At 32 it subtracts
                            // them from the remaining count and finishes like state 4.
                            case 5:
                                ++blocks[b][3];
                                if (blocks[b][3] == 16) {
                                    GameAssets.frameTable[457] = 0 + frameCounts[blocks[b][4] - 1] * 8;
                                    addScore(bonusScores[blocks[b][4] - 1]);
                                    for (int h = 0; h < 8; h++) {
                                        if (enemies[h][3] == 8) {
                                            enemies[h][3] = 0;
                                        }
                                    }
                                    blocks[b][5] = 114;
                                }
                                if (blocks[b][3] >= 32) {
                                    gameState[49] -= blocks[b][4];
                                    blocks[b][2] = 0;
                                    gameState[48] = 0;
                                    if (gameState[27] == 6) {
                                        startHitReaction(0);
                                    }
                                    advancePhase();
                                }
                                break;
                            default:
                        }
                    }
                }
                // Bonus phase 2: reaching the start point (64,72) adds levelBonusTimes and shows
                // sprite 112 for 3 s (phase 3). Left uncollected for 10 s, the bonus expires to
                // phase 4.
                if (gameState[50] == 2) {
                    if (gameState[24] == 64 && gameState[25] == 72) {
                        gameState[50] = 3;
                        // Level capped at 18, the length of levelBonusTimes.
                        int n = gameState[40] - 1;
                        if (n > 17) {
                            n = 17;
                        }
                        addScore(levelBonusTimes[n]);
                        phaseStartTime = frameTime;
                        playMusic(5);
                    }
                    if (frameTime - phaseStartTime >= 10000L) {
                        gameState[50] = 4;
                    }
                } else if (gameState[50] == 3 && frameTime - phaseStartTime >= 3000L) {
                    gameState[50] = 4;
                }
                // Level clock while no hit is pending. Stage 1 starts at 30 s. Stage 5 starts at
                // 67.5 s, with sound 3 unless the last-enemy sound has played. Stage 6 starts at
                // 70 s.
                if (gameState[35] == 0) {
                    int time = (int) (frameTime - levelStartTime);
                    if (time >= 30000 && gameState[47] == 0) {
                        gameState[47] = 1;
                    } else {
                        if (time >= 67500 && gameState[47] < 4) {
                            gameState[47] = 5;
                            if (gameState[54] != 1) {
                                playSound(3);
                                gameState[59] = 1;
                            }
                        } else { if (time >= 70000 && gameState[47] >= 4) {
                            gameState[47] = 6;
                                }
                        }
                    }
                    // When few enemies remain, the clock is moved to 65.7 s, so stage 5 follows
                    // about 1.8 s later; the time check keeps the move from repeating.
                    int min = 10;
                    if (gameState[40] < 24) {
                        min = spawnLimits[gameState[40] - 1];
                    }
                    if (gameState[49] <= min && time < 65700) {
                            levelStartTime = frameTime - 65700L;
                    }
                    // On the first frame with one enemy left, sound 5 plays and state-3 targets
                    // are unlocked, so those enemies aim at (16,0).
                    if (gameState[54] == 0 && gameState[49] == 1) {
                        playSound(5);
                        gameState[59] = 1;
                        gameState[54] = 1;
                        for (int e = 0; e < 8; e++) {
                            if (enemies[e][3] == 3 && enemies[e][11] == 1) {
                                enemies[e][11] = 0;
                            }
                        }
                    }
                }
                    // Level cleared: no enemies remain, no hit is pending and the player is not
                    // carried. After 3.7 s, mode 5 leads to mode 1. The wait blocks update, so
                    // this fires once.
                    if (gameState[49] == 0 && gameState[35] != 1 && gameState[27] != 6) {
                            waitStart = frameTime;
                            waitDuration = 3700;
                            nextMode = 5;
                            playSound(6);
                    }
                break;
            case 5:
                // Next update runs the next-level setup.
                mode = 1;
                break;
            // End check: a score above the saved one is stored and shown for 10 s in mode 6. Mode
            // 7 then runs again, finds the score no longer higher, and returns a TitleScreen.
            case 7:
                if (gameState[39] > canvas.saveData.score) {
                    canvas.saveData.score = gameState[39];
                    canvas.saveData.level = gameState[40];
                        this.canvas.saveData.save();
                        mode = 6;
                        onEnter();
                        waitStart = frameTime;
                        waitDuration = 10000;
                        nextMode = 7;
                        playSound(7);
                    } else {
                            keysPressed = 0;
                            return new TitleScreen();
                        }
                    break;
                default:
                        }
                }
                return this;
    }

    /**
     * Draws the play area clipped to 128x114: the blinking high-score screen in mode 6, nothing in
     * mode 7, and otherwise the scene, with a pause sprite in mode 8. It then advances the frame
     * counter gameState[18] and draws GameAssets.menuBuffer into the soft-key strip.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, 128, 114);
        if (mode == 6) {
            int blinkTiming = gameState[18];
            // Only frames whose counter has its low three bits clear paint this screen, so it is
            // drawn one frame in eight.
            if ((blinkTiming & 7) == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 114);
                int gameOverY = (114 - (GameScreen.getSpriteHeight(131) + GameScreen.getSpriteHeight(132) + 12)) / 2;
                GameScreen.drawSprite(graphics, 131, (128 - GameScreen.getSpriteWidth(131)) / 2, gameOverY, false);
                int scoreIconY = gameOverY + (GameScreen.getSpriteHeight(131) + 12);
                // Digits blink with bit 8 of the counter and stay on during the last second of the
                // wait.
                if ((blinkTiming & 8) == 0 || (frameTime - waitStart) >= (long) (waitDuration - 1000)) {
                    int tempScore = this.canvas.saveData.score;
                    int digitCount = (new StringBuffer().append("").append(tempScore).toString()).length();
                    int digitWidth = GameScreen.getSpriteWidth(132) + 1;
                    // Digits are drawn right to left, lowest first, from the right end of a block
                    // centred in 128 pixels. A saved score of 0 draws no digits, since the loop
                    // stops at once.
                    int digitX = (128 + digitCount * digitWidth >> 1) - GameScreen.getSpriteWidth(132);
                    while (tempScore != 0) {
                        GameScreen.drawSprite(graphics, 132 + tempScore % 10, digitX, scoreIconY, false);
                        tempScore /= 10;
                        digitX -= (GameScreen.getSpriteWidth(132) + 1);
                    }
                }
            }
        } else if (mode != 7) {
            drawScene(graphics);
            if (mode == 8) {
                int pauseX = (120 - GameScreen.getSpriteWidth(130)) / 2;
                int pauseY = (114 - GameScreen.getSpriteHeight(130));
                GameScreen.drawSprite(graphics, 130, pauseX, pauseY >> 1, true);
            }
        }
        // Frame counter behind every blink and animation phase in this class.
        ++gameState[18];
        graphics.setClip(0, 114 - (GameAssets.menuFont.getHeight() + GameAssets.padding), 128, 114);
        graphics.drawImage(GameAssets.menuBuffer, 0, 114, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawPlayTabs() {
        GameScreen.drawTabs(GameAssets.tabMenu, GameAssets.tabPause);
    }

    public final void drawPausedTabs() {
        GameScreen.drawTabs(GameAssets.tabMenu, GameAssets.tabResume);
    }

    /**
     * Blanks both soft-key tabs; callers then draw the pair for the new mode.
     */
    public final void onEnter() {
        GameScreen.drawTabs(GameAssets.tabBlank, GameAssets.tabBlank);
    }

    /**
     * Prepares a new game: any wait is cancelled, mode 0 runs on the next update, and a fresh
     * zeroed 70-slot array replaces the shared state.
     */
    public final void resetGame() {
        waitDuration = 0;
        mode = 0;
        gameState = new int[70];
    }

    /**
     * World units scale to screen pixels by 6/8 throughout, so the player at (64,72) draws at
     * (48,54).
     */
    private void drawScene(Graphics graphics) {
        graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Bonus sprite 58 during phase 2 and sprite 112 after collection, both near the scaled
        // start point.
        if (gameState[50] == 2) {
            GameScreen.drawSprite(graphics, 58, 48, 54, true);
        } else {
            if (gameState[50] == 3) {
                GameScreen.drawSprite(graphics, 112, 44, 56, true);
            }
        }
        int panelY = 1;
        int heartY = 1;
        if (this.canvas.saveData.sound) {
            GameScreen.drawSprite(graphics, 121, 5, panelY, false);
        }
        int iconX = 4 + GameScreen.getSpriteWidth(121) + 4;
        if (this.canvas.saveData.vibration) {
            GameScreen.drawSprite(graphics, 142, iconX, 1, false);
        }
        iconX += GameScreen.getSpriteWidth(142) + 1;
        int heartX;
        int idx;
        // Retry icons are drawn only in phase 3.
        if (gameState[17] == 3) {
            heartX = 0;
            for (idx = gameState[23]; heartX < idx; ++heartX) {
                GameScreen.drawSprite(graphics, 120, iconX + heartX * (GameScreen.getSpriteWidth(120) + 1), heartY, false);
            }
        }
        // The score is right-aligned. The cursor skips five icon slots and 30 pixels, then digits
        // are drawn lowest first, 8 pixels apart. The do-while draws a single digit for a score of
        // 0.
        iconX += (GameScreen.getSpriteWidth(120) + 1) * 5;
        iconX += 30;
        heartX = gameState[39];
        do {
            idx = heartX % 10;
            heartX /= 10;
            GameScreen.drawSprite(graphics, 102 + idx, iconX, 1, false);
            iconX -= 8;
        } while (heartX != 0);
        System.gc();
        heartX = 12 - GameScreen.getSpriteHeight(118);
        idx = 123;
        // Level markers run left from x=123: one per ten levels, alternating sprites 118 and 119,
        // then one sprite 117 per remaining unit. Level 23 draws two tens and three units.
        for (int j = 0; j < gameState[40] / 10; ++j) {
            idx -= GameScreen.getSpriteWidth(118) + 2;
            if ((j & 1) == 0) {
                GameScreen.drawSprite(graphics, 118, idx, heartX, false);
            } else {
                GameScreen.drawSprite(graphics, 119, idx, heartX, false);
            }
        }
        heartX = 12 - GameScreen.getSpriteHeight(117);
        for (int j = 0; j < gameState[40] % 10; ++j) {
            idx -= GameScreen.getSpriteHeight(117) + 2;
            GameScreen.drawSprite(graphics, 117, idx, heartX, false);
        }
        // Actions 1, 2, 5 and 6 draw only the player sprite, and 3 and 4 first draw the attack
        // line; any other action skips the player.
        drawPlayer: {
            switch (gameState[27]) {
                case 1: 
                case 2:
                case 5: 
                case 6:
                    break;
                case 3: 
                case 4:
                    // Line length scales by 6/8. The head sprite sits at the tip and segments
                    // repeat every 12 pixels back toward the player, so [34]=20 gives 15 pixels,
                    // with the head at 15 and one segment at 3.
                    if (gameState[34] > 0) {
                        int stateData = gameState[34] * 6 / 8;
                        switch (gameState[26]) {
                            case (0):
                                GameScreen.drawSprite(graphics, 126, gameState[24] * 6 / 8 + stateData, gameState[25] * 6 / 8 + 5, true);
                                for (stateData -= 12; stateData > 0; stateData -= 12) {
                                    GameScreen.drawSprite(graphics, 122, gameState[24] * 6 / 8 + stateData, gameState[25] * 6 / 8 + 5, true);
                                }
                                break;
                            case (1):
                                GameScreen.drawSprite(graphics, 127, gameState[24] * 6 / 8 + 5, gameState[25] * 6 / 8 + stateData, true);
                                for (stateData -= 12; stateData > 0; stateData -= 12) {
                                    GameScreen.drawSprite(graphics, 123, gameState[24] * 6 / 8 + 5, gameState[25] * 6 / 8 + stateData, true);
                                }
                                break;
                            case (2):
                                GameScreen.drawSprite(graphics, 128, gameState[24] * 6 / 8 - stateData, gameState[25] * 6 / 8 + 5, true);
                                for (stateData -= 12; stateData > 0; stateData -= 12) {
                                    GameScreen.drawSprite(graphics, 124, gameState[24] * 6 / 8 - stateData, gameState[25] * 6 / 8 + 5, true);
                                }
                                break;
                            case (3):
                                GameScreen.drawSprite(graphics, 129, gameState[24] * 6 / 8 + 5, gameState[25] * 6 / 8 - stateData, true);
                                for (stateData -= 12; stateData > 0; stateData -= 12) {
                                    GameScreen.drawSprite(graphics, 125, gameState[24] * 6 / 8 + 5, gameState[25] * 6 / 8 - stateData, true);
                                }
                            default:
                            }
                        }
                    break;
                default:
                    break drawPlayer;
                }
                // A negative sprite id, set after the death animation, hides the player.
                if (gameState[28] >= 0) {
                    GameScreen.drawSprite(graphics, gameState[28], gameState[24] * 6 / 8, gameState[25] * 6 / 8, true);
                }
        }
            int i;
            // Active blocks are drawn first, then active enemies, which are hidden while the
            // player is dying.
            for (i = 0; i < 5; ++i) {
                if (blocks[i][2] != 0) {
                    GameScreen.drawSprite(graphics, blocks[i][5], blocks[i][0] * 6 / 8, blocks[i][1] * 6 / 8, true);
                    }
            }
            int state;
            for (i = 0; i < 8; ++i) {
                state = enemies[i][3];
                if (state != 0 && gameState[27] != 5) {
                    // States 1..3 add the animation offset [8] to the base sprite.
                    if (state != 2 && state != 1 && state != 3) {
                    GameScreen.drawSprite(graphics, enemies[i][4], enemies[i][0] * 6 / 8, enemies[i][1] * 6 / 8, true);
                    } else {
                    GameScreen.drawSprite(graphics, enemies[i][4] + enemies[i][8], enemies[i][0] * 6 / 8, enemies[i][1] * 6 / 8, true);
                     }
                    // During attack steps 4..6 an extra sprite is drawn beside the enemy: 16 units
                    // to the right when facing +x, otherwise (row+1)*16 units to the left. Its id
                    // is 95+dir*3/2+row, so 95.. for +x and 98.. for -x.
                    if (enemies[i][7] >= 0) {
                        state = attackPatterns[enemies[i][14]][enemies[i][7]];
                        if (state >= 4 && state <= 6) {
                            int spriteOffset;
                            if (enemies[i][2] == 0) {
                            spriteOffset = 16;
                            } else {
                            spriteOffset = (-(enemies[i][14] + 1) * 16);
                            }
                    GameScreen.drawSprite(graphics, 95 + enemies[i][2] * 3 / 2 + enemies[i][14], (enemies[i][0] + spriteOffset) * 6 / 8, enemies[i][1] * 6 / 8, true);
                        }
                    }
            }
    }
            // Ready and game-over sprites are centred over a 120-pixel width at y=69.
            if (gameState[17] == 1) {
                    int readyX = (120 - GameScreen.getSpriteWidth(115)) / 2;
            GameScreen.drawSprite(graphics, 115, readyX, 69, true);
            }

            if (gameState[17] == -1) {
                int overX = (120 - GameScreen.getSpriteWidth(116)) / 2;
            GameScreen.drawSprite(graphics, 116, overX, 69, true);
}
}
    /**
     * Repaints the whole buffer from the grid. Each tile is a 6x6 cell at (4+col*6, row*6), cut
     * from groundImage by clipping: the sheet column is the tile code and the sheet row comes from
     * the depth band and the sheet set.
     */
    private void drawTiles() {
        Graphics graphics = buffer.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 114);
        int pixelY = 0;
        for (int row = 0; row < 19; ++row) {
            pixelY = 0 + row * 6;
            int sheetRow;
            // Rows 0..1 use sheet row 12 or 13. Deeper rows use bands 0..3 (rows 2-5, 6-10, 11-15,
            // 16-18) plus 4 per sheet set, so row 7 in set 1 uses sheet row 5.
            if (row < 2) {
                sheetRow = gameState[22] == 0 ? 12 : 13;
            } else {
                int band;
                if (row < 6) {
                    band = 0;
                } else {
                    if (row < 11) {
                        band = 1;
                    } else {
                        if (row < 16) {
                            band = 2;
                        } else {
                            band = 3;
                        }
                    }
                }
                sheetRow = band + gameState[22] * 4;
            }
            for (int col = 0; col < 20; col++) {
                int pixelX = 4 + col * 6;
                graphics.setClip(pixelX, pixelY, 6, 6);
                graphics.drawImage(canvas.groundImage, pixelX - this.tiles[col][row] * 6, pixelY - sheetRow * 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 128, 114);
            }
        }
    }

    /**
     * Plays canvas.sounds[songIndex] when sound is enabled, after stopping every player. While
     * canvas.initialize is set, only indices 3 and 4 play. Failures are ignored.
     */
    private void playMusic(int songIndex) {
        if (canvas.initialize && songIndex != 3 && songIndex != 4) {
            return;
        }
        if (canvas.saveData.sound) {
            try {
                stopAllSounds();

                musicPlayer = canvas.sounds[songIndex];
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops, deallocates and forgets both players; an exception from the first skips the second
     * and is ignored.
     */
    private void stopAllSounds() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer = null;
            }
            if (sfxPlayer != null) {
                sfxPlayer.stop();
                sfxPlayer.deallocate();
                sfxPlayer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Like playMusic but takes canvas.musics[sfxIndex] into sfxPlayer, with no initialize filter.
     */
    private void playSound(int sfxIndex) {
        if (canvas.saveData.sound) {
            try {
                stopAllSounds();
                sfxPlayer = canvas.musics[sfxIndex];
                sfxPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops without deallocating or clearing the field; used when pausing and when a block catches
     * the player.
     */
    private void stopMusicPlayer() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same as stopMusicPlayer for sfxPlayer; startHitReaction also calls it.
     */
    private void stopSoundPlayer() {
        try {
            if (sfxPlayer != null) {
                sfxPlayer.stop();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes a tunnel into the grid only; drawTiles paints it later. An even type makes a
     * horizontal run two rows tall: cap 8/9, then length columns of 2/3, then cap 10/11. An odd
     * type makes a vertical run two columns wide: cap 5/4, four rows of 1/0, cap 7/6. Length is 6
     * on level 1 for types other than 2 and 4 otherwise, so paintTunnel(6,9,2) fills columns
     * 6..11.
     */
    private void paintTunnel(int column, int row, int blockType) {
        if ((blockType & 1) == 0) {
            int length;
            if (gameState[40] == 1 && blockType != 2) {
                length = 6;
            } else {
                length = 4;
            }
            tiles[column][row] = 8;
            tiles[column++][row + 1] = 9;
            for (int index = 0; index < length; index++) {
                tiles[column][row] = 2;
                tiles[column++][row + 1] = 3;
            }
            tiles[column][row] = 10;
            tiles[column][row + 1] = 11;
        } else {
            tiles[column][row] = 5;
            tiles[column + 1][row++] = 4;
            for (int step = 0; step < 4; step++) {
                tiles[column][row] = 1;
                tiles[column + 1][row++] = 0;
            }
            tiles[column][row] = 7;
            tiles[column + 1][row] = 6;
        }
    }

    /**
     * With checkWall, only code 13 counts, and it also raises hitWall. Otherwise codes 4..9 and 13
     * count.
     */
    private boolean isBlockingTile(int tile, boolean checkWall) {
        boolean blocks = false;
        if (checkWall) {
            if (tile == 13) {
                hitWall = true;
                blocks = true;
            }
        } else if ((tile >= 4 && tile <= 9) || tile == 13) {
            blocks = true;
        }
        return blocks;
    }

    /**
     * For directions 0 and 1 the position is pushed 6 units forward before dividing by 8, so the
     * tile changes once the player is mostly inside the next one. At x=58 this gives column 8
     * facing +x but column 7 facing -x.
     */
    private void updateTileCoords(int direction) {
        tileX = gameState[24];
        tileY = gameState[25];
        if (direction < 2) {
            tileX += 6;
            tileY += 6;
        }
        tileX /= 8;
        tileY /= 8;
    }

    /**
     * Checks the 2x2 tiles one tile ahead of the position's tile. Moves along x need every tile to
     * be 2, 3 or 12, and moves along y need 1, 0 or 12; tiles outside the grid are skipped.
     * Nothing moves -y from y=0, +x is refused at (144,0), -x at (0,0) while more than one enemy
     * remains, and +y while exactly one remains. From (64,72) facing +x it checks columns 9..10,
     * rows 9..10.
     */
    private boolean canMove(int posX, int posY, int direction) {
        int baseCol = posX / 8;
        int baseRow = posY / 8;
        if (direction >= 0) {
            baseCol += stepX[direction];
            baseRow += stepY[direction];
        }
        boolean moveAllowed = true;
        int checkIndex;
        if ((direction & 1) == 0) {
            for (checkIndex = 0; checkIndex < 4; ++checkIndex) {
                int tempX = baseCol + (checkIndex & 1);
                int tempY = baseRow + (checkIndex & 2) / 2;
                if (tempX >= 0 && tempX < 20 && tempY >= 0 && tempY < 20) {
                    int tile = tiles[tempX][tempY];
                    if (tile != 2 && tile != 3 && tile != 12) {
                        moveAllowed = false;
                    }
                }
            }
        } else {
            for (checkIndex = 0; checkIndex < 4; ++checkIndex) {
                int tempX = baseCol + (checkIndex & 1);
                int tempY = baseRow + (checkIndex & 2) / 2;
                if (tempX >= 0 && tempX < 20 && tempY >= 0 && tempY < 20) {
                    int tile = tiles[tempX][tempY];
                    if (tile != 1 && tile != 0 && tile != 12) {
                        moveAllowed = false;
                    }
                }
            }
        }
        if (posY == 0 && direction == 3) {
            moveAllowed = false;
        }
        if (posY == 0 && posX == 144 && direction == 0) {
            moveAllowed = false;
        }
        if (posY == 0 && posX == 0 && direction == 2 && gameState[49] > 1) {
            moveAllowed = false;
        }
        if (gameState[49] == 1 && direction == 1) {
            moveAllowed = false;
        }
        return moveAllowed;
    }

    /**
     * True when none of the in-grid tiles of the 2x2 block at the position is code 13.
     */
    private boolean isFreeArea(int posX, int posY) {
        boolean free = true;
        int tileX = posX / 8;
        int tileY = posY / 8;
        for (int corner = 0; corner < 4; ++corner) {
            int tx = tileX + (corner & 1);
            int ty = tileY + (corner & 2) / 2;
            if (tx < 0 || tx >= 20 || ty < 0 || ty >= 20) {
                continue;
            }
            if (tiles[tx][ty] == 13) {
                free = false;
            }
        }
        return free;
    }

    /**
     * True when column tx is in 0..19 and the tiles at rows ty and ty+1 are each 12 or at most 3.
     * Callers must keep ty+1 inside the grid, since only tx is range-checked.
     */
    private boolean isFloorTile(int tx, int ty) {
        boolean isFloor = false;
        if (tx >= 0 && tx < 20 && (tiles[tx][ty] == 12 || tiles[tx][ty] <= 3)) {
            if (tiles[tx][ty + 1] == 12 || tiles[tx][ty + 1] <= 3) {
                isFloor = true;
            }
        }
        return isFloor;
    }

    /**
     * Places the player: (96,0) facing -x with sprite 28 in phase 0, otherwise (64,72) facing +x.
     * On a full setup it loads enemies and blocks for layout gameState[43]. Every active enemy
     * then returns to its map spawn in idle state 1, and the last-enemy flag, level clock and
     * block flags are cleared.
     */
    private void setupLevel(boolean fullSetup) {
        int layout = gameState[43];
        if (gameState[17] == 0) {
            gameState[24] = 96;
            gameState[25] = 0;
            gameState[26] = 2;
            gameState[31] = gameState[24] / 8;
            gameState[32] = gameState[25] / 8;
            gameState[33] = gameState[26];
            gameState[28] = 28;
        } else {
            gameState[24] = 64;
            gameState[25] = 72;
            gameState[26] = 0;
            gameState[31] = (gameState[24] + 6) / 8;
            gameState[32] = (gameState[25] + 6) / 8;
            gameState[33] = gameState[26];
            gameState[28] = 2;
        }
        gameState[27] = 2;
        gameState[30] = 0;
        gameState[35] = 0;
        if (fullSetup) {
            // Each enemyMaps row is a count followed by (column,row,kind) triples; positions are
            // tile units times 8.
            gameState[49] = GameAssets.enemyMaps[layout][0];
            for (int e = 0; e < gameState[49]; e++) {
                enemies[e][5] = GameAssets.enemyMaps[layout][e * 3 + 3];
                enemies[e][3] = 1;
            }
            for (int e = gameState[49]; e < 8; e++) {
                enemies[e][3] = 0;
            }
            // All five blocks are cleared first, then rockMaps supplies a count followed by
            // (column,row) pairs.
            for (int b = 0; b < 5; b++) {
                blocks[b][2] = 0;
                blocks[b][5] = 54;
                blocks[b][6] = 0;
            }
            for (int b = 0; b < GameAssets.rockMaps[layout][0]; b++) {
                blocks[b][6] = 1;
                blocks[b][2] = 1;
                blocks[b][0] = GameAssets.rockMaps[layout][b * 2 + 1] * 8;
                blocks[b][1] = GameAssets.rockMaps[layout][b * 2 + 2] * 8;
            }
        }
        gameState[54] = 0;
        for (int e = 0; e < 8; e++) {
            if (enemies[e][3] != 0) {
                if (enemies[e][5] == 0) {
                    enemies[e][4] = 59;
                } else {
                    enemies[e][4] = 75;
                }
                enemies[e][3] = 1;
                enemies[e][8] = 0;
                enemies[e][2] = 2;
                enemies[e][15] = 2;
                enemies[e][10] = 0;
                enemies[e][7] = -1;
                enemies[e][0] = GameAssets.enemyMaps[layout][e * 3 + 1] * 8;
                enemies[e][1] = GameAssets.enemyMaps[layout][e * 3 + 2] * 8;
                // Turn-counter start by level: spawnTurnOffsets[e] below 20, [8+e] for levels
                // 20..31, and 2 from 32.
                if (gameState[40] < 20) {
                    enemies[e][9] = spawnTurnOffsets[e];
                } else {
                    if (gameState[40] < 32) {
                        enemies[e][9] = spawnTurnOffsets[8 + e];
                    } else {
                        enemies[e][9] = 2;
                    }
                }
            }
        }
        gameState[47] = 0;
        levelStartTime = frameTime;
        gameState[48] = 0;
        gameState[59] = 0;
    }

    /**
     * Digs around the player. When the player's tile changed, the leading column (moving along x)
     * or row (moving along y) of the 2x2 block is rewritten. When the player turned or stands in
     * code 13, caps are written beside the tile of the previous facing.
     */
    private void updateTileMarks() {
        int tx;
        int ty;
        boolean hitSolid = false;
        boolean movedTile = false;
        updateTileCoords(gameState[26]);
        if (gameState[31] != tileX || gameState[32] != tileY) {
            movedTile = true;
        }
        if (tiles[tileX][tileY] == 13 || tiles[tileX + 1][tileY] == 13 || tiles[tileX][tileY + 1] == 13 || tiles[tileX + 1][tileY + 1] == 13) {
            hitSolid = true;
        }
        gameState[31] = tileX;
        gameState[32] = tileY;
        // Facing -x rewrites the column right of tileX, and facing -y the row below tileY.
        if (movedTile) {
            tx = tileX;
            ty = tileY;
            if ((gameState[26] & 1) == 0) {
                if (gameState[26] == 2) {
                    ++tx;
                }
                updateTileAt(tx, ty, 0, 1, 2);
                updateTileAt(tx, ty + 1, 0, 1, 3);
            } else {
                if (gameState[26] == 3) {
                    ++ty;
                }
                updateTileAt(tx, ty, 2, 3, 1);
                updateTileAt(tx + 1, ty, 2, 3, 0);
            }
        }
        // checkWall holds when standing in code 13 or after a reversal; then only code-13
        // neighbours are capped, otherwise codes 4..9 and 13 are.
        if (hitSolid || gameState[26] != gameState[33]) {
            int direction = gameState[26];
            updateTileCoords(gameState[33]);
            boolean checkWall = hitSolid || gameState[33] == (direction + 2 & 3);
            if (isBlockingTile(tiles[tileX + offsetX1[direction]][tileY + offsetY1[direction]], checkWall)) {
                setTile(tileX + offsetX1[direction], tileY + offsetY1[direction], tileCodesA[direction]);
            }
            if (isBlockingTile(tiles[tileX + offsetX2[direction]][tileY + offsetY2[direction]], checkWall)) {
                setTile(tileX + offsetX2[direction], tileY + offsetY2[direction], tileCodesB[direction]);
            }
        }
        // Wall contact scores in pairs: every second frame with hitWall adds 10 points, and
        // nothing is scored during the intro.
        if (hitWall && gameState[17] > 0) {
            ++gameState[29];
            if (gameState[29] == 2) {
                addScore(10);
                gameState[29] = 0;
            }
        }
    }

    /**
     * Run codes of the crossing direction become 12, code 13 becomes the new run code and raises
     * hitWall, and other codes except 12 are replaced. The write always goes through setTile, so
     * the cell is repainted even when unchanged.
     */
    private void updateTileAt(int tx, int ty, int matchA, int matchB, int newTile) {
        int tc = tiles[tx][ty];
        if (tc == matchA || tc == matchB) {
            tc = 12;
        } else if (tc == 13) {
            hitWall = true;
            tc = newTile;
        } else if (tc != 12) {
            tc = newTile;
        }
        setTile(tx, ty, tc);
    }

    /**
     * Adds points and, on reaching the threshold, grants one retry and raises the next threshold:
     * 20000 first, then 60000 times the retries already granted (60000, 120000 and so on).
     * 19990+200 grants one. Only one check runs per call, so one large addition grants at most one
     * retry.
     */
    private void addScore(int points) {
        int bonusScore = 20000;
        gameState[39] += points;
        if (gameState[45] != 0) {
            bonusScore = 60000 * gameState[45];
        }
        if (gameState[39] >= bonusScore) {
            ++gameState[23];
            ++gameState[45];
        }
    }

    /**
     * Counts finished block sequences in gameState[50] up to 2. Reaching 2 starts the bonus phase
     * and its timer, and a further block finishing during phase 2 restarts that timer. Phases 3
     * and 4 are left alone.
     */
    private void advancePhase() {
        if (gameState[50] < 2) {
            ++gameState[50];
        }
        if (gameState[50] == 2) {
            phaseStartTime = frameTime;
        }
    }

    /**
     * Advances an enemy one stage per hit: states 2 and 3 (saved in [16]) go to 4, then 4 to 5 and
     * 5 to 6, each with a fresh attackDelays countdown and sounds[1]. A hit in state 6 ends the
     * attachment, scores by depth band, raises [42] for kind 1 up to 10, and sets state 7 for 6
     * frames. Other states are ignored.
     */
    private void hitEnemy(int enemyIndex) {
        switch (enemies[enemyIndex][3]) {
            case 2: 
            case 3:
                enemies[enemyIndex][16] = enemies[enemyIndex][3];
                setEnemyHurt(enemyIndex);
                setEnemyDelay(enemyIndex);
                playMusic(1);
                break;
            case 4: 
                setEnemyDying(enemyIndex);
                setEnemyDelay(enemyIndex);
                playMusic(1);
                break;
            case 5: 
                setEnemyExploding(enemyIndex);
                setEnemyDelay(enemyIndex);
                playMusic(1);
                break;
            case 6: 
                playMusic(2);
                gameState[27] = 2;
                int scoreIndex;
                if (enemies[enemyIndex][1] < 36) {
                    scoreIndex = 0;
                } else if (enemies[enemyIndex][1] < 66) {
                    scoreIndex = 1;
                } else if (enemies[enemyIndex][1] < 96) {
                    scoreIndex = 2;
                } else {
                    scoreIndex = 3;
                }
                if (enemies[enemyIndex][5] == 1) {
                    if ((gameState[26] & 1) == 0) {
                        scoreIndex += 4;
                    }
                    if (gameState[42] <= 9) {
                        ++gameState[42];
                    }
                }
                addScore(pointValues[scoreIndex]);
                setEnemyAttacking(enemyIndex);
                enemies[enemyIndex][6] = 6;
                GameAssets.frameTable[453] = 0 + frameIndices[scoreIndex] * 8;
            default: 
        }
    }

    /**
     * Countdown from attackDelays at the current index [42]; [42] must be within 1..15.
     */
    private void setEnemyDelay(int enemyIndex) {
        enemies[enemyIndex][6] = attackDelays[gameState[42] - 1];
    }

    /**
     * Puts an enemy in state 3 for at least 40 frames, with its turn counter at 3 and its target
     * unlocked.
     */
    private void stunEnemy(int enemyIndex) {
        enemies[enemyIndex][9] = 3;
        enemies[enemyIndex][3] = 3;
        enemies[enemyIndex][6] = 40;
        enemies[enemyIndex][11] = 0;
    }

    /**
     * State 4 with the sprite for kind and facing; a kind-1 script at step 9 or later is
     * cancelled.
     */
    private void setEnemyHurt(int enemyIndex) {
        if (enemies[enemyIndex][5] == 0) {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 69;
            } else {
                enemies[enemyIndex][4] = 62;
            }
        } else {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 87;
            } else {
                enemies[enemyIndex][4] = 78;
            }
            if (enemies[enemyIndex][7] >= 9) {
                enemies[enemyIndex][7] = -1;
            }
        }
        enemies[enemyIndex][3] = 4;
    }

    /**
     * State 5 with the sprite for kind and facing.
     */
    private void setEnemyDying(int enemyIndex) {
        if (enemies[enemyIndex][5] == 0) {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 70;
            } else {
                enemies[enemyIndex][4] = 63;
            }
        } else {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 90;
            } else {
                enemies[enemyIndex][4] = 81;
            }
        }
        enemies[enemyIndex][3] = 5;
    }

    /**
     * State 6 with the sprite for kind and facing.
     */
    private void setEnemyExploding(int enemyIndex) {
        if (enemies[enemyIndex][5] == 0) {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 71;
            } else {
                enemies[enemyIndex][4] = 64;
            }
        } else {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 91;
            } else {
                enemies[enemyIndex][4] = 82;
            }
        }
        enemies[enemyIndex][3] = 6;
    }

    /**
     * State 7 with the sprite for kind and facing; the caller sets its countdown.
     */
    private void setEnemyAttacking(int enemyIndex) {
        if (enemies[enemyIndex][5] == 0) {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 72;
            } else {
                enemies[enemyIndex][4] = 65;
            }
        } else {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 92;
            } else {
                enemies[enemyIndex][4] = 83;
            }
        }
        enemies[enemyIndex][3] = 7;
    }

    /**
     * Restores only the walking sprite for kind and facing; the state is unchanged.
     */
    private void stunEnemyIdle(int enemyIndex) {
        if (enemies[enemyIndex][5] == 0) {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 66;
            } else {
                enemies[enemyIndex][4] = 59;
            }
        } else {
            if (enemies[enemyIndex][15] == 2) {
                enemies[enemyIndex][4] = 84;
            } else {
                enemies[enemyIndex][4] = 75;
            }
        }
    }

    /**
     * Tip of the attack line: [34] units past the player's edge in the facing direction, and 11
     * units into the sprite on the other axis. Facing +x from (64,72) with length 8 gives (87,83).
     */
    private void updateAimPoint() {
        switch (gameState[26]) {
            case 0: 
                gameState[37] = gameState[24] + 15 + gameState[34];
                gameState[38] = gameState[25] + 11;
                break;
            case 1: 
                gameState[37] = gameState[24] + 11;
                gameState[38] = gameState[25] + 15 + gameState[34];
                break;
            case 2: 
                gameState[37] = gameState[24] + 1 - gameState[34];
                gameState[38] = gameState[25] + 11;
                break;
            case 3: 
                gameState[37] = gameState[24] + 11;
                gameState[38] = gameState[25] + 1 - gameState[34];
            default: 
        }
    }

    /**
     * Touch test: a Manhattan distance of 9 or less starts a hit with the turn-back dig, unless
     * the player is carried.
     */
    private boolean isPlayerNear(int enemyIndex) {
        if (gameState[27] != 6 && Math.abs(gameState[24] - enemies[enemyIndex][0]) + Math.abs(gameState[25] - enemies[enemyIndex][1]) <= 9) {
            startHitReaction(1);
            return true;
        }
        return false;
    }

    /**
     * Hit test for an attack step: a point offsetMultiplier*16 units ahead of the enemy (toward -x
     * when it faces -x, otherwise toward +x) must be within 10 units of the player on both axes.
     */
    private void checkHitDistance(int enemyIndex, int offsetMultiplier) {
        if (gameState[27] != 6) {
            int offsetX = offsetMultiplier * 16;
            int targetX;
            if (enemies[enemyIndex][2] == 2) {
                targetX = enemies[enemyIndex][0] - offsetX;
            } else {
                targetX = enemies[enemyIndex][0] + offsetX;
            }
            if (Math.abs(gameState[24] - targetX) <= 10 && Math.abs(gameState[25] - enemies[enemyIndex][1]) <= 10) {
                startHitReaction(1);
            }
        }
    }

    /**
     * Marks the player hit ([27]=1, [35]=1) and restarts stateStart for the 1.5 s delay. With
     * hit==1 it plays sounds[3], shows the hit sprite and digs once as if facing backwards,
     * restoring the facing afterwards.
     */
    private void startHitReaction(int hit) {
        stopSoundPlayer();
        if (hit == 1) {
            playMusic(3);
            gameState[28] = 2 + gameState[26] * 13 + 7;
            int direction = gameState[26];
            gameState[33] = gameState[26];
            gameState[26] = direction + 2 & 3;
            updateTileMarks();
            gameState[26] = direction;
        }
        gameState[27] = 1;
        gameState[35] = 1;
        stateStart = frameTime;
    }

    /**
     * Sets [14] to one less than the number of consecutive tile pairs passing isFloorTile ahead,
     * checked every 2 columns and at most 3, so -1..2. Facing -x it starts one column left of x/8;
     * otherwise it starts two columns right.
     */
    private void computeWallDistance(int enemyIndex) {
        int tx = enemies[enemyIndex][0] / 8;
        int ty = enemies[enemyIndex][1] / 8;
        enemies[enemyIndex][14] = -1;
        if (enemies[enemyIndex][2] == 2) {
            --tx;
            for (int distance = 0; distance < 3 && isFloorTile(tx - distance * 2, ty); ++distance) {
                ++enemies[enemyIndex][14];
            }
        } else {
            tx += 2;
            for (int distance = 0; distance < 3 && isFloorTile(tx + distance * 2, ty); ++distance) {
                ++enemies[enemyIndex][14];
            }
        }
    }

    /**
     * Stores the code and repaints that one cell into the buffer with drawTiles' sheet-row rules.
     * The buffer's clip is left at the cell.
     */
    private void setTile(int tx, int ty, int tileId) {
        tiles[tx][ty] = tileId;
        int renderX = 4 + tx * 6;
        int renderY = 0 + ty * 6;
        int gfxRow;
        if (ty < 2) {
            gfxRow = gameState[22] == 0 ? 12 : 13;
        } else {
            int phase;
            if (ty < 6) {
                phase = 0;
            } else {
                if (ty < 11) {
                    phase = 1;
                } else {
                    if (ty < 16) {
                        phase = 2;
                    } else {
                        phase = 3;
                    }
                }
            }
            gfxRow = phase + gameState[22] * 4;
        }
        Graphics graphics = buffer.getGraphics();
        graphics.setClip(renderX, renderY, 6, 6);
        graphics.drawImage(canvas.groundImage, renderX - tiles[tx][ty] * 6, renderY - gfxRow * 6, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * True when the tiles two rows below both columns are listed in solidTilesA/B; false from row
     * 18 down. With fullOverride and both listed, the row under the block is cleared unless the
     * block's own tile is code 13: 2 and 3 become 12, and the listed cap codes become 1 or 0.
     */
    private boolean updateBlock(int blockIndex, boolean fullOverride) {
        boolean hasLeft = false;
        boolean hasRight = false;
        int col = blocks[blockIndex][0] / 8;
        int row = blocks[blockIndex][1] / 8;
        if (row >= 18) {
            return false;
        }
        int i;
        for (i = 0; i < 8; i++) {
            if (tiles[col][row + 2] == solidTilesA[i]) {
                hasLeft = true;
            }
            if (tiles[col + 1][row + 2] == solidTilesB[i]) {
                hasRight = true;
            }
        }
        if (fullOverride && hasLeft && hasRight) {
            if (tiles[col][row] != 13) {
                if (tiles[col][row + 1] == 2 || tiles[col][row + 1] == 3) {
                    setTile(col, row + 1, 12);
                } else {
                    if (tiles[col][row + 1] == 5 || tiles[col][row + 1] == 7 || tiles[col][row + 1] == 8 || tiles[col][row + 1] == 9) {
                        setTile(col, row + 1, 1);
                    }
                }
            }
            if (tiles[col + 1][row] != 13) {
                if (tiles[col + 1][row + 1] == 2 || tiles[col + 1][row + 1] == 3) {
                    setTile(col + 1, row + 1, 12);
                } else {
                    if (tiles[col + 1][row + 1] == 4 || tiles[col + 1][row + 1] == 6 || tiles[col + 1][row + 1] == 10 || tiles[col + 1][row + 1] == 11) {
                        setTile(col + 1, row + 1, 0);
                    }
                }
            }
        }
        if (!hasLeft || !hasRight) {
            return false;
        }
        return true;
    }

    /**
     * Stores a new best level in GameAssets and the save data unless GameAssets.anyCheatEnabled()
     * is true; failures while saving are ignored.
     */
    private final void saveBestLevel(int level) {
        if (GameAssets.anyCheatEnabled())  {
            return;
        }
        try {
            GameAssets.bestLevel = (short) level;
            canvas.saveData.level = level;
            canvas.saveData.save();

        } catch (Exception ex) {
            
        }

    }
}
