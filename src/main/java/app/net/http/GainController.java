/*
 * Measures the loudness of sample buffers and turns it into a gain figure from 0 to 100. Each call
 * to adjust takes the highest block-average magnitude in the buffer and folds it into a running
 * level. Every period calls, it maps that level through the three lookup tables to a gain, then
 * quarters the level so it decays.
 */
package app.net.http;

import java.nio.ShortBuffer;

/**
 * Tracks the level of audio samples. Given a buffer of samples, it updates the peak level
 * and periodically derives a gain value from it.
 */
public class GainController {

    /**
     * Maps level/1000 to a row of stepOffsets and stepDivisors; row 10 means full gain.
     */
    public static short[] levelIndexTable = new short[] {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10};
    public static int[] stepDivisors =    new int[] {1, 1, 1, 1, 2, 4, 5, 4, 3, 10, 1};
    public static int[] stepOffsets =     new int[] {0, 1, 2, 3, 4, 6, 10, 15, 19, 22, 32};
    public static class GainState{
        public int level;
        public int counter;
        public int gain;
        public int period ;
        public int peak;
        public GainState(){
            level=0;
            counter = 0;
            gain = 0;
            peak=0;
            period = 8; // number of calls between gain updates
        }
    }

    /**
     * A null state yields a fresh state without reading the buffer. blockSize must be non-zero,
     * and a short final block is still divided by the full blockSize.
     */
    public static GainState adjust(ShortBuffer shortBuffer, int blockSize, GainState state){
        if (state ==null)
            return new GainState();

        GainState next = new GainState();
        next.level = state.level;
        next.counter = state.counter;
        next.gain = state.gain;
        next.period = state.period;

        int end = shortBuffer.capacity();
        int peak =0;
        if (end ==0){
            peak=0;
        }else{
            for (int offset=0;offset<end;){
                int sum=0;
                for (int i=0;i < blockSize && offset < end;i++, offset++)
                {
                    sum+=Math.abs(shortBuffer.get());
                }
                int blockLevel = sum/blockSize; // block average level
                if (peak<blockLevel)
                    peak=blockLevel;
            }
        }
        next.peak=peak;

        if (peak>state.level){
            next.level = peak;
        }
        next.counter++;
        if (next.counter == next.period){
            next.counter=0;
            int level1 = next.level;
            int index = level1/1000;
            if (index >= levelIndexTable.length){
                index = levelIndexTable.length-1;
            }
            // Example: level 5500 gives index 5 and row 4, so x = (5500 - 4000) / 200 = 7, gain
            // becomes 47 and level becomes 1375.
            int x = (level1 - stepOffsets[levelIndexTable[index]]*1000)/(stepDivisors[levelIndexTable[index]]*100);
            if (levelIndexTable[index]==10){
                next.gain=100;
            }else{
                next.gain = levelIndexTable[index]*10 + x;
            }
            next.level = level1>>2;
        }
        return next;
    }
}
