/*
 * Turns one 34-byte ADPCM block into 64 little-endian 16-bit PCM samples. decode reads a 2-byte
 * header that seeds predictor and stepIndex, then passes each 4-bit code to decodeSample, which
 * updates that shared state once per sample. Every call returns the same 128-byte buffer, so a
 * caller must copy it before the next decode.
 */
package com.zenvira.whitenoise.library;

public class AdpcmDecoder {

    private static int [] stepSizes = new int[] {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41,
            45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
            408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
            2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

    private static int [] indexAdjust = new int[]{-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    private byte [] input;
    private byte [] output;

    private int predictor = 0;
    private int stepIndex = 0;
    private int step = 0;

    public AdpcmDecoder() {
        output = new byte[128];
    }

    public void setInput(byte [] buffer) {
        input = buffer;
    }

    private short decodeSample(int nibble) {

        // The index moves first, but step is reloaded only at the end, so diff uses the current
        // step and the new index sets the step for the next sample.
        stepIndex += indexAdjust[nibble];
        if (stepIndex < 0) {
            stepIndex = 0;
        } else if (stepIndex > 88) {
            stepIndex = 88;
        }

        boolean sign = (nibble & 8) > 0;
        nibble = nibble & 7;

        // The difference is step/8 plus step, step/2 and step/4 for magnitude bits 2, 1 and 0;
        // step 16 with code 5 gives 2 + 16 + 4 = 22.
        int diff = step >> 3;
        if ((nibble & 4) != 0) diff += step;
        if ((nibble & 2) != 0) diff += (step >> 1);
        if ((nibble & 1) != 0) diff += (step >> 2);

        if (sign) {
            predictor = predictor - diff;
        } else {
            predictor = predictor + diff;
        }

        if (predictor > 32767) {
            predictor = 32767;
        } else if (predictor < -32768) {
            predictor = -32768;
        }

        step = stepSizes[stepIndex];

        return (short)predictor;
    }

    public byte[] decode() {

        if(input == null || input.length != 34) {
            return null;
        }

        // The header is big-endian: its low 7 bits are the starting step index and its upper 9
        // bits the predictor. For example, 0x8005 gives index 5 and predictor 0x8000, which is
        // sign-extended to -32768.
        predictor = (input[0] & 0xFF)<<8;
        predictor |= input[1] & 0xFF;

        stepIndex = predictor & 127;
        if(stepIndex > 88) {
            stepIndex = 88;
        }

        predictor = predictor & 0xFF80;
        if ((predictor & 0x8000) != 0) {
            predictor-=65536;
        }

        step = stepSizes[stepIndex];

        int inputIndex = 2;
        int outputIndex = 0;
        int nibble = 0;
        boolean second = false;
        // The low nibble comes first, and the input index advances only after the high nibble, so
        // 32 data bytes give 64 samples.
        while(inputIndex < input.length) {

            if(second) {
                nibble = (input[inputIndex] >> 4) & 15;
                inputIndex++;
            }
            else {
                nibble = input[inputIndex] & 15;
            }
            second = !second;

            short sample = decodeSample(nibble);
            output[outputIndex++] = (byte)(sample & 0xFF);
            output[outputIndex++] = (byte)((sample>>8) & 0xFF);
        }

        if(outputIndex != 128) {
            return null;
        }

        return output;
    }
}
