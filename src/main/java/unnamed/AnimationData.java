/*
 * Builds an animation description from a binary resource and reads every section in stream order:
 * the image list, then per-layer sequences of frame and hit records, then keyframes, anchors and
 * collisions. Images come from a static cache shared by all loads of the same kind, so each file
 * is decoded once, and each image is also stored in the instance's own map under its slot number.
 * All record data lands in flat short arrays, and frameStarts and sequenceStarts hold index ranges
 * into those arrays. On an IOException the trace is printed and the partly filled object is still
 * returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AnimationData
{
    /**
     * Two entries per layer: the number of its first sequence and one past its last, counting each
     * sequence once.
     */
    public short[] frameStarts;
    /**
     * Four entries per sequence: the start and end record indices into frameRects (9 shorts per
     * record), then the start and end record indices into hitRects (4 shorts per record).
     */
    public short[] sequenceStarts = null;
    /**
     * Nine shorts per frame record; the last two are read from signed bytes.
     */
    public short[] frameRects = null;
    /**
     * Four shorts per hit record; the third is read from a signed byte.
     */
    public short[] hitRects = null;
    public short[] anchors = null;
    public short[] collisions = null;
    /**
     * Three shorts per sequence, in the same sequence order as sequenceStarts.
     */
    public short[] keyframes;
    /**
     * Indexed by slot; each entry is the slot number as text and is the key into imageCache.
     */
    public String[] imageNames = null;
    private String[] layerNames = null;
    public ObjectMap imageCache = new ObjectMap();
    /**
     * Opens PATH plus name as a classpath resource and parses it into a new instance; the totals
     * read up front size each array, so the per-record counts later in the stream must add up to
     * them or an index runs out of bounds.
     */
    public static AnimationData load(final String name, final byte type)
    {
        Image image = null;
        // images already loaded are shared through the cache of the chosen kind
        ObjectMap cache = null;
        String PATH = null;
        // Type 1 selects the system sprite folder and pictureCache; every other value selects the
        // image data folder and tileCache.
        switch (type)
        {
        case 1:
            cache = Resources.pictureCache;
            PATH = "/engine/systemSprite/";
            break;
        default:
            cache = Resources.tileCache;
            PATH = "/engine/imData/";
            break;
        }
        final AnimationData imgdata = new AnimationData();
        final DataInputStream input = new DataInputStream(
            new String().getClass().getResourceAsStream(new StringBuffer().append(PATH).append(name).toString()));
        try
        {
            int s = 0, k = 0;
            // The array length is a short read first, and the image count is a separate byte, so
            // every slot read below must be less than that length.
            imgdata.imageNames = new String[input.readShort()];
            int i;
            byte images_count = 0;
            byte slot = 0;
            String fname = null;
            byte layers_count = 0;
            byte seq_count = 0;
            short frame_count = 0;
            short hit_count = 0;
            images_count = input.readByte();
            for (i = 0; i < images_count; ++i)
            {
                fname = input.readUTF();
                slot = input.readByte();
                // The shared cache is keyed by file name, so a file loaded by any earlier call is
                // reused instead of decoded again.
                image = (Image) cache.get(fname);
                imgdata.imageNames[slot] = String.valueOf(slot);
                if (image == null)
                {
                    image = Image.createImage(new StringBuffer().append(PATH).append(fname).toString());
                    imgdata.imageCache.put(imgdata.imageNames[slot], image);
                    cache.put(fname, image);
                    continue;
                }
                imgdata.imageCache.put(imgdata.imageNames[slot], image);
            }

            layers_count = input.readByte();
            imgdata.layerNames = new String[layers_count];
            imgdata.frameStarts = new short[layers_count << 1];

            // Total sequences over all layers; it sizes sequenceStarts here and keyframes later.
            short seq_count_total = input.readShort();
            imgdata.sequenceStarts = new short[seq_count_total << 2];

            short boxes_count = input.readShort();
            imgdata.frameRects = new short[boxes_count * 9];

            hit_count = input.readShort();
            // This first hit_count is the total over all sequences; the variable is reused below
            // for each sequence's own count.
            imgdata.hitRects = new short[hit_count << 2];
            int sequence_counter = 0;
            int frame_counter = 0;
            int frame_rect_counter = 0;
            int CR_counter = 0;

            for (k = 0; k < layers_count; ++k)
            {
                imgdata.layerNames[k] = input.readUTF();
                seq_count = input.readByte();
                // sequence_counter grows by 4 per sequence, so shifting right by 2 gives a
                // sequence number: with two sequences in layer 0 this writes 0 here and 2 after
                // the loop, and layer 1 then starts at 2.
                imgdata.frameStarts[frame_counter++] = (short)(sequence_counter >> 2);
                for (s = 0; s < seq_count; ++s)
                {
                    frame_count = input.readShort();
                    // frame_rect_counter counts shorts, so dividing by 9 gives the record index;
                    // after 3 frames it is 27 and the start is 3.
                    imgdata.sequenceStarts[sequence_counter++] = (short)(frame_rect_counter / 9);
                    for (i = 0; i < frame_count; ++i)
                    {
                        imgdata.frameRects[frame_rect_counter + i * 9] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 1] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 2] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 3] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 4] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 5] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 6] = input.readShort();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 7] = input.readByte();
                        imgdata.frameRects[frame_rect_counter + i * 9 + 8] = input.readByte();
                    }
                    // Moves past this sequence's frames so that the end entry and the next
                    // sequence's start both point there.
                    frame_rect_counter += frame_count * 9;
                    imgdata.sequenceStarts[sequence_counter++] = (short)(frame_rect_counter / 9);

                    hit_count = input.readShort();
                    // Hit ranges are counted the same way in 4-short records, so 2 earlier hits
                    // give a start of 2.
                    imgdata.sequenceStarts[sequence_counter++] = (short)(CR_counter / 4);
                    for (i = 0; i < hit_count; ++i)
                    {
                        imgdata.hitRects[CR_counter + (i << 2)] = input.readShort();
                        imgdata.hitRects[CR_counter + (i << 2) + 1] = input.readShort();
                        imgdata.hitRects[CR_counter + (i << 2) + 2] = input.readByte();
                        imgdata.hitRects[CR_counter + (i << 2) + 3] = input.readShort();
                    }
                    CR_counter += hit_count << 2;
                    imgdata.sequenceStarts[sequence_counter++] = (short)(CR_counter / 4);

                }
                imgdata.frameStarts[frame_counter++] = (short)(sequence_counter >> 2);
            }

            int my_counter = 0;
            // The per-layer sequence counts are read again here and three shorts are taken for
            // each, so they must total seq_count_total.
            imgdata.keyframes = new short[seq_count_total * 3];
            for (s = 0; s < layers_count; ++s)
            {
                seq_count = input.readByte();
                for (k = 0; k < seq_count; ++k)
                {
                    imgdata.keyframes[my_counter++] = input.readShort();
                    imgdata.keyframes[my_counter++] = input.readShort();
                    imgdata.keyframes[my_counter++] = input.readShort();
                }
            }
            short anc_len = input.readShort();
            // Four shorts per anchor with the third read from a byte, the same layout as a hit
            // record.
            imgdata.anchors = new short[anc_len << 2];
            my_counter = 0;
            for (i = 0; i < anc_len; ++i)
            {
                imgdata.anchors[my_counter++] = input.readShort();
                imgdata.anchors[my_counter++] = input.readShort();
                imgdata.anchors[my_counter++] = input.readByte();
                imgdata.anchors[my_counter++] = input.readShort();

            }

            short col_len = input.readShort();
            // Six shorts per collision record; the fifth is read from a byte.
            imgdata.collisions = new short[col_len * 6];
            my_counter = 0;
            for (i = 0; i < col_len; ++i)
            {
                imgdata.collisions[my_counter++] = input.readShort();
                imgdata.collisions[my_counter++] = input.readShort();
                imgdata.collisions[my_counter++] = input.readShort();
                imgdata.collisions[my_counter++] = input.readShort();
                imgdata.collisions[my_counter++] = input.readByte();
                imgdata.collisions[my_counter++] = input.readShort();
            }
        }catch (final IOException E)
        {
            // Any array not reached before the failure stays null.
            E.printStackTrace();
        }
        finally
        {
            // A failure on close is ignored; the parsed data is returned regardless.
            try { input.close(); } catch (final IOException E) { }
        }

        return imgdata;
    }
}
