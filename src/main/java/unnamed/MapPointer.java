package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The world map: its elements, the footprint trail of finished stages and the
 * pointer with its crow, which walks along the path to the current stage.
 */
final class MapPointer
{
    // Footprint image drawn on the waypoints of finished stages.
    private static Image footImage;
    // Pointer sprite (2 frames).
    static Sprite pointerSprite;
    // Crow sprite drawn beside the pointer (2 frames).
    static Sprite crowSprite;
    // Height of a map element frame.
    static int elementHeight;
    // Sprite holding the 7 map elements.
    static Sprite elementSprite;
    // Width of a map element frame.
    static int elementWidth;
    // Height of the pointer sprite; the pointer is drawn this far above its position.
    private static int pointerHeight;
    // True while the pointer is moving toward the current stage's waypoint.
    private static boolean pointerAnimating = false;
    // Animation counter 0..7; frame = animFrame >> 2.
    static int animFrame = 0;

    // Path waypoints as x,y pairs; stage n's waypoint is at index (n - 1) * 2.
    private static int[] pathPoints =
    {
        40, 83, 58, 86, 70, 86, 84, 85,
        93, 84, 102, 86, 117, 84, 133, 80,
        120, 90, 115, 90, 120, 99, 134, 103,
        147, 107, 157, 106, 111, 120, 92, 113,
        123, 125, 123, 125, 187, 125, 197, 142,
        169, 166, 184, 196, 159, 228, 161, 258,
        161, 258, 161, 258, 161, 258, 161, 258,
        161, 258, 161, 258, 118, 214, 65, 216,
        125, 238, 110, 272, 76, 278, 37, 273,
        50, 259, 103, 216, 129, 234, 107, 261,
        75, 264, 49, 264, 46, 247, 61, 238
    };
    // Map element positions [x, y]; y is offset by Game.scrollY when drawn.
    private static int[][] elementPositions =
    {
        {
            15, -13
        },
        {
            112, 0
        },
        {
            12, 42
        },
        {
            115, 77
        },
        {
            10, 117
        },
        {
            105, 162
        },
        {
            18, 162
        },
    };
    // Current pointer position; starts at the first waypoint.
    static int pointerX = pathPoints[0];
    static int pointerY = pathPoints[1];

    /**
     * Load map images and sprites from resources.
     */
    static void loadImages()
    {
        footImage = Game.loadImage("/imgFoot.png");
        pointerSprite = Game.createSprite(Game.loadImage("/spr_map_pointer.png"), 2, 1);
        crowSprite = Game.createSprite(Game.loadImage("/spr_crow.png"), 2, 1);
        // Sprite sizes are per frame, so elementWidth is the width of one of the 7 element frames.
        pointerHeight = pointerSprite.getHeight();
        elementSprite = Game.createSprite(Game.loadImage("/map_element.png"), 7, 1);
        elementHeight = elementSprite.getHeight();
        elementWidth = elementSprite.getWidth();
    }

    /**
     * Paint the world map: the 7 map elements, a footprint on the waypoint of
     * each finished stage, then the pointer and the crow. While the pointer is
     * moving it is animated; otherwise it shows frame 0. The crow is always
     * animated.
     */
    static void paintMap(Graphics g)
    {
        for (int i = 0; i < 7; i++)
        {
            elementSprite.setFrame(i);
            elementSprite.setPosition(elementPositions[i][0], (elementPositions[i][1] + Game.scrollY));
            elementSprite.paint(g);
        }

        g.setColor(0);

        // Footprints are drawn for stages 1 to crowStage - 1; for crowStage 0 or 1 none are drawn.
        // pathPoints holds 44 waypoints.
        for (int i = 0; i < Game.crowStage - 1; i++)
        {
            g.drawImage(footImage, pathPoints[i * 2], pathPoints[i * 2 + 1], 0);
        }

        if (!pointerAnimating)
        {
            pointerSprite.setFrame(0);
            pointerSprite.setPosition(pointerX, pointerY - pointerHeight);
            pointerSprite.paint(g);
            // animFrame runs 0..7, so shifting by 2 gives frame 0 or 1, matching the 2-frame
            // sprites.
            crowSprite.setFrame((animFrame >> 2));
            // The crow sits 15 px to the right of the pointer and 5 px higher.
            crowSprite.setPosition(pointerX + 15, (pointerY - 5) - pointerHeight);
            crowSprite.paint(g);
        }
        else
        {
            pointerSprite.setFrame(animFrame >> 2);
            pointerSprite.setPosition(pointerX, pointerY - pointerHeight);
            pointerSprite.paint(g);
            crowSprite.setFrame((animFrame >> 2));
            crowSprite.setPosition(pointerX + 15, (pointerY - 5) - pointerHeight);
            crowSprite.paint(g);
        }
    }

    /**
     * Put the pointer back on the first waypoint and stop its movement.
     */
    static void resetPointer()
    {
        pointerX = pathPoints[0];
        pointerY = pathPoints[1];
        pointerAnimating = false;
    }

    /**
     * Advance the animation counter and move the pointer one pixel per axis
     * toward the current stage's waypoint. On arrival the stage effect is
     * shown once (when Game.crowStep is 0) and the pointer stops.
     */
    static void updatePointer()
    {
        byte stage = Game.crowStage;

        // The counter advances even when no stage is set, so the crow keeps flapping.
        if (++animFrame > 7)
            animFrame = 0;

        if (stage == 0)
            return;
        pointerAnimating = true;

        // The stage's waypoint is pathPoints[(stage - 1) * 2]; stage 3 gives index 4, that is (70,
        // 86).
        if (pointerX == pathPoints[(stage - 1) << 1] && pointerY == pathPoints[((stage - 1) << 1) + 1])
        {
            // crowStep guards the effect so it is shown once per arrival, not on every update at
            // the waypoint.
            if (Game.crowStep == 0)
            {
                Game.showEffect(pointerX + 2, (pointerY - pointerHeight), 0, 2);
                Game.crowStep++;
            }

            pointerAnimating = false;
        }
        else
        {
            // The sprite is mirrored while moving left.
            if (pointerX < pathPoints[(stage - 1) << 1])
            {
                pointerX++;
                pointerSprite.setTransform(Sprite.TRANS_NONE);
            }

            if (pointerX > pathPoints[(stage - 1) << 1])
            {
                pointerX--;
                pointerSprite.setTransform(Sprite.TRANS_MIRROR);
            }

            if (pointerY < pathPoints[((stage - 1) << 1) + 1])
                pointerY++;

            if (pointerY > pathPoints[((stage - 1) << 1) + 1])
                pointerY--;
        }
    }
}
