package com.calvitec.twonav;

/**
 * Chooses an RGB_565 surface configuration.
 */
final class Rgb565ConfigChooser extends ColorConfigChooser {
    /**
     * Sets 5 bits of red, 6 of green and 5 of blue, which is 16 bits per pixel.
     */
    public Rgb565ConfigChooser() {
        this.redSize = 5;
        this.greenSize = 6;
        this.blueSize = 5;
    }
}
