package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Particles
{
    // Particle positions; a slot with x == -1979 is free.
    private static int[] particleX = new int[50];
    private static int[] particleY = new int[50];
    // Velocities, in tenths of a pixel per update.
    private static int[] particleVx = new int[50];
    private static int[] particleVy = new int[50];
    // Accelerations added to the velocities each update.
    private static int[] particleAx = new int[50];
    private static int[] particleAy = new int[50];
    // Colour used for filled-square particles.
    private static int[] particleColor = new int[50];
    // Size in pixels.
    private static int[] particleSize = new int[50];
    // Remaining lifetime in updates.
    private static int[] particleLife = new int[50];
    // Kind of particle:
    //   0..23 = rock piece sprite frame,
    //   -1    = filled square,
    //   -2    = magic star sprite,
    //   100   = mist sprite (frame depends on remaining life).
    private static int[] particleType = new int[50];
    static Sprite starSprite;
    private static Sprite rockSprite;
    private static int rockHeight;
    private static int rockWidth;
    private static Sprite mistSprite;
    // Number of live rock piece particles.
    static int particleCount;

    // Set when no rock piece particles are left.
    static boolean allDone = true;
    // Cleared while spawnStars() is adding its particles.
    static boolean spawning = false;

    public Particles()
    {
    }

    /**
     * Allocate a free particle slot and initialize it.
     * Returns the slot index, or -1 if no slot is free.
     * Rock pieces (type >= 0 and != 100) are counted in particleCount and use
     * sprite frame type * 4 + frame. Mist (type 100) lives 25-29 updates,
     * all other particles 5-9.
     */
    private final static int spawnParticle(int x, int y, int vx, int vy, int ax, int ay, int size, int rgb, int type, int frame)
    {
        // The first free slot in index order is used. When all 50 slots are live, the particle is
        // dropped.
        for (int i = 0; i < particleX.length; i++)
        {
            if (particleX[i] == -1979)
            {
                particleX[i] = x;
                particleY[i] = y;
                particleVx[i] = vx;
                particleVy[i] = vy;
                particleAx[i] = ax;
                particleAy[i] = ay;
                particleSize[i] = size;
                particleColor[i] = rgb;
                particleLife[i] = Game.nextInt(5) + 5;

                // Only rock pieces are counted, so allDone reflects rock pieces alone.
                if (type >= 0 && type != 100)
                    particleCount++;

                if (type == 100)
                    particleLife[i] = Game.nextInt(5) + 25;

                // Type and piece are packed into one frame number: type 2, piece 3 gives 11.
                // Values stay below 24, so they never equal the mist marker 100.
                if (type >= 0 && type != 100)
                    particleType[i] = (type << 2) + frame;
                else
                    particleType[i] = type;

                return i;
            }
        }

        return -1;
    }

    /**
     * Load the rock piece, mist and magic star sprites from resources.
     */
    public static void loadSprites()
    {
        rockSprite = Game.createSprite(Game.loadImage("/rock_pieces.png"), 24, 1);
        rockHeight = rockSprite.getHeight();
        rockWidth = rockSprite.getWidth();
        mistSprite = Game.createSprite(Game.loadImage("/sprMist.png"), 4, 1);
        mistSprite.getWidth();
        starSprite = Game.createSprite(Game.loadImage("/magicStars.png"), 2, 1);

        if (starSprite == null)
            System.out.println("hurra ");
    }

    /**
     * Spawn 5 filled-square particles (type -1) of size 1-3 at the given position.
     */
    final static void spawnBurst(int x, int y)
    {
        for (int i = 0; i < 5; i++)
        {
            // Velocities are multiples of 3. Acceleration has the same sign as velocity, so
            // particles speed up outward; a zero velocity gets -1.
            int vx = Game.nextSmall(4) * 3;
            int vy = Game.nextSmall(4) * 3;
            spawnParticle(x, y, vx, vy, vx <= 0 ? -1 : 1, vy <= 0 ? -1 : 1, Game.nextInt(3) + 1, 14276889, -1, 0);
        }
    }

    /**
     * Spawn the 4 rock pieces of a block of the given type. Piece i uses
     * sprite frame type * 4 + i; the position is shifted by half a piece for
     * the first three pieces so that they start as a split block.
     */
    final static void spawnPieces(int x, int y, int type)
    {
        for (int i = 0; i < 4; i++)
        {
            // Velocities are multiples of 8 in tenths of a pixel. A speed of 16 moves 1 px on the
            // first update and, after gaining 5, 2 px on the next.
            int vx = Game.nextSmall(4) << 3;
            int vy = Game.nextSmall(4) << 3;

            // The shifts add up, because x and y are reassigned. With 8x8 pieces the offsets are
            // (-4,-4), (-8,-4), (-8,-8) and (-8,-8).
            if (i == 0)
            {
                x = x - (rockWidth >> 1);
                y = y - (rockHeight >> 1);
            }

            if (i == 1)
                x = x - (rockWidth >> 1);

            if (i == 2)
                y = y - (rockHeight >> 1);

            spawnParticle(x, y, vx, vy, vx <= 0 ? -5 : 5, vy <= 0 ? -5 : 5, Game.nextInt(2) + 2, 15987852, type, i);
        }
    }

    /**
     * Draw all live particles according to their type. Mist frames follow the
     * remaining life; magic star frames are picked at random on every draw.
     */
    final static void paintParticles(Graphics g)
    {
        int len = particleX.length;

        for (int i = 0; i < len; i++)
        {
            if (particleX[i] != -1979)
            {
                g.setColor(particleColor[i]);
                // Sprites are also offset by half of particleSize, not by half of their image
                // size.
                int pos = particleSize[i] / 2;

                if (particleType[i] >= 0 && particleType[i] != 100)
                {
                    rockSprite.setFrame(particleType[i]);
                    rockSprite.setPosition(particleX[i] - pos, particleY[i] - pos);
                    rockSprite.paint(g);
                }
                else if (particleType[i] == -1)
                {
                    g.fillRect(particleX[i] - pos, particleY[i] - pos, particleSize[i], particleSize[i]);
                }
                else if (particleType[i] == 100)
                {
                    // Mist frames by remaining life: 15 or more gives frame 0, 10..14 gives 1,
                    // 5..9 gives 2, and below 5 gives 3.
                    if (particleLife[i] < 5)
                        mistSprite.setFrame(3);

                    if (particleLife[i] < 10 && particleLife[i] > 4)
                        mistSprite.setFrame(2);

                    if (particleLife[i] < 15 && particleLife[i] > 9)
                        mistSprite.setFrame(1);

                    if (particleLife[i] >= 15)
                        mistSprite.setFrame(0);

                    mistSprite.setPosition(particleX[i] - pos, particleY[i] - pos);
                    mistSprite.paint(g);
                }
                else if (particleType[i] == -2)
                {
                    starSprite.setFrame(Game.nextInt(2));
                    starSprite.setPosition(particleX[i] - pos, particleY[i] - pos);
                    starSprite.paint(g);
                }
            }
        }
    }

    /**
     * Mark all particle slots as free; no rock pieces are left then.
     */
    final static void clearParticles()
    {
        IntArrays.fill(particleX);
        particleCount = 0;
        allDone = true;
    }

    /**
     * Spawn one mist particle (type 100) moving upward at the given position.
     */
    final static void spawnMist(int x, int y)
    {
        int vx = Game.nextSmall(3);
        // Multiplication binds before the shift: nextInt(4) of 3 gives -12, an upward speed of 1.2
        // px per update.
        int vy = Game.nextInt(4) * -1 << 2;
        spawnParticle(x, y, vx, vy, 1, vy <= 0 ? -2 : 2, Game.nextInt(3) + 1, 228538, 100, 0);
    }

    /**
     * Advance all live particles by one update: expired ones are freed,
     * the others move by a tenth of their velocity and accelerate. Once a
     * particle moves downward its vertical acceleration is made positive.
     * allDone is cleared while particles exist and set when no rock pieces
     * are left.
     */
    final static void updateParticles()
    {
        for (int i = 0; i < particleX.length; i++)
        {
            if (particleX[i] != -1979)
            {
                allDone = false;

                // A particle lives for its life count in updates and is freed on the following
                // update.
                if (particleLife[i] <= 0)
                {
                    particleX[i] = -1979;

                    if (particleType[i] >= 0 && particleType[i] != 100)
                        particleCount--;

                    // The floor keeps the allDone test from seeing a negative count.
                    if (particleCount < 0)
                        particleCount = 0;
                }
                else
                {
                    particleLife[i]--;
                    // Integer division truncates toward zero, so speeds between -9 and 9 do not
                    // move the particle.
                    particleX[i] += (particleVx[i] / 10);
                    particleY[i] += (particleVy[i] / 10);
                    particleVx[i] += particleAx[i];
                    particleVy[i] += particleAy[i];

                    // Once a particle stops rising, its vertical acceleration points down the
                    // screen, so it falls faster and faster.
                    if (particleVy[i] >= 0)
                        particleAy[i] = Math.abs(particleAy[i]);

                }

                // Also checked right after a particle is freed, so the update that frees the last
                // rock piece sets allDone. With no particles at all, it keeps its previous value.
                if (particleCount <= 0)
                    allDone = true;
            }
        }
    }

    /**
     * Spawn 5 white filled-square particles (type -1) of size 1-2 at the given position.
     */
    final static void spawnDust(int x, int y)
    {
        for (int i = 0; i < 5; i++)
        {
            int vx = Game.nextSmall(4) * 3;
            int vy = Game.nextSmall(4) * 3;
            spawnParticle(x, y, vx, vy, vx <= 0 ? -1 : 1, vy <= 0 ? -1 : 1, Game.nextInt(2) + 1, 16777215, -1, 0);
        }
    }

    /**
     * Spawn 5 fast magic star particles (type -2) at the given position.
     * spawning is cleared while they are added and set afterwards.
     */
    final static void spawnStars(int x, int y)
    {
        // spawning is false only while the stars are added.
        spawning = false;

        for (int i = 0; i < 5; i++)
        {
            int vx = Game.nextSmall(8) * 7;
            int vy = Game.nextSmall(8) * 7;
            spawnParticle(x, y, vx, vy, vx <= 0 ? -1 : 1, vy <= 0 ? -1 : 1, Game.nextInt(2) + 1, 16777215, -2, 0);
        }

        spawning = true;
    }
}
