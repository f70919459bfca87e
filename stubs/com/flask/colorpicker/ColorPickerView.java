// Stand-in for the colour picker library (com.flask.colorpicker), not served here.
package com.flask.colorpicker;

public class ColorPickerView {

    /**
     * The stand-in's dialog offers the same list of colours for every wheel type.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
