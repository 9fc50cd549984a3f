/*
 * Named colour constants as "#rrggbb" hex strings, grouped by hue into nested classes. In each hue
 * the base value is named after the palette, LightenN shades get paler as N rises, DarkenN shades
 * get deeper as N rises, and AccentN variants run from lighter at 1 to deeper at 4. Example:
 * Red.RedPalette "#f44336" has red 0xf4 = 244, green 0x43 = 67 and blue 0x36 = 54. Only Red, Blue
 * and Green carry Accent constants.
 */
package leo.utils.constants;

public class ColorPalette {
    /**
     * Red hue: the base, five lighter shades, four darker shades and four accents, fourteen
     * constants in all.
     */
    public static class Red {
        public final static String RedPalette = "#f44336";
        /**
         * Lighten5 "#ffebee" is the palest red and Darken4 "#b71c1c" the deepest.
         */
        public final static String Lighten5 = "#ffebee";
        public final static String Lighten4 = "#ffcdd2";
        public final static String Lighten3 = "#ef9a9a";
        public final static String Lighten2 = "#e57373";
        public final static String Lighten1 = "#ef5350";
        public final static String Darken1 = "#e53935";
        public final static String Darken2 = "#d32f2f";
        public final static String Darken3 = "#c62828";
        public final static String Darken4 = "#b71c1c";
        /**
         * Accents are more saturated than the shades; Accent4 "#d50000" has no green or blue at
         * all.
         */
        public final static String Accent1 = "#ff8a80";
        public final static String Accent2 = "#ff5252";
        public final static String Accent3 = "#ff1744";
        public final static String Accent4 = "#d50000";
    }

    /**
     * Gray has an extra Lighten6 "#fafafa", the palest, and no accents; its red, green and blue
     * parts are always equal, as in the base "#9e9e9e" with 158 each.
     */
    public static class Gray {
        public final static String GrayPalette = "#9e9e9e";
        public final static String Lighten6 = "#fafafa";
        public final static String Lighten5 = "#f5f5f5";
        public final static String Lighten4 = "#eeeeee";
        public final static String Lighten3 = "#e0e0e0";
        public final static String Lighten2 = "#bdbdbd";
        /**
         * Lighten1 "#adadad" (173) sits between Lighten2 "#bdbdbd" (189) and the base "#9e9e9e"
         * (158), keeping the order by brightness.
         */
        public final static String Lighten1 = "#adadad";
        public final static String Darken1 = "#757575";
        public final static String Darken2 = "#616161";
        public final static String Darken3 = "#424242";
        public final static String Darken4 = "#212121";
    }

    /**
     * Blue hue with the same fourteen-name layout as Red: base, Lighten1 to 5, Darken1 to 4 and
     * Accent1 to 4.
     */
    public static class Blue {
        public final static String BluePalette = "#2196f3";
        public final static String Lighten5 = "#e3f2fd";
        public final static String Lighten4 = "#bbdefb";
        public final static String Lighten3 = "#90caf9";
        public final static String Lighten2 = "#64b5f6";
        public final static String Lighten1 = "#42a5f5";
        public final static String Darken1 = "#1e88e5";
        public final static String Darken2 = "#1976d2";
        public final static String Darken3 = "#1565c0";
        public final static String Darken4 = "#0d47a1";
        public final static String Accent1 = "#82b1ff";
        public final static String Accent2 = "#448aff";
        public final static String Accent3 = "#2979ff";
        public final static String Accent4 = "#2962ff";
    }

    /**
     * Green hue, again the fourteen-name layout; Accent3 "#00e676" and Accent4 "#00c853" have no
     * red component.
     */
    public static class Green {
        public final static String GreenPalette = "#4caf50";
        public final static String Lighten5 = "#e8f5e9";
        public final static String Lighten4 = "#c8e6c9";
        public final static String Lighten3 = "#a5d6a7";
        public final static String Lighten2 = "#81c784";
        public final static String Lighten1 = "#66bb6a";
        public final static String Darken1 = "#43a047";
        public final static String Darken2 = "#388e3c";
        public final static String Darken3 = "#2e7d32";
        public final static String Darken4 = "#1b5e20";
        public final static String Accent1 = "#b9f6ca";
        public final static String Accent2 = "#69f0ae";
        public final static String Accent3 = "#00e676";
        public final static String Accent4 = "#00c853";
    }

    /**
     * Pink hue with only the base, Lighten1 to 5 and Darken1 to 4; there are no Accent constants,
     * so a reference to Pink.Accent1 does not compile.
     */
    public static class Pink {
        public final static String PinkPalette = "#e91e63";
        public final static String Lighten5 = "#fce4ec";
        public final static String Lighten4 = "#f8bbd0";
        public final static String Lighten3 = "#f48fb1";
        public final static String Lighten2 = "#f06292";
        public final static String Lighten1 = "#ec407a";
        public final static String Darken1 = "#d81b60";
        public final static String Darken2 = "#c2185b";
        public final static String Darken3 = "#ad1457";
        public final static String Darken4 = "#880e4f";
    }

    /**
     * Purple hue, the same ten-name layout as Pink.
     */
    public static class Purple {
        public final static String PurplePalette = "#9c27b0";
        public final static String Lighten5 = "#f3e5f5";
        public final static String Lighten4 = "#e1bee7";
        public final static String Lighten3 = "#ce93d8";
        public final static String Lighten2 = "#ba68c8";
        public final static String Lighten1 = "#ab47bc";
        public final static String Darken1 = "#8e24aa";
        public final static String Darken2 = "#7b1fa2";
        public final static String Darken3 = "#6a1b9a";
        public final static String Darken4 = "#4a148c";
    }

    /**
     * Yellow hue, ten names like Pink; the darker shades drift towards orange, as green falls from
     * 0xeb = 235 in the base to 0x7f = 127 in Darken4 "#f57f17".
     */
    public static class Yellow {
        public final static String YellowPalette = "#ffeb3b";
        public final static String Lighten5 = "#fffde7";
        public final static String Lighten4 = "#fff9c4";
        public final static String Lighten3 = "#fff59d";
        public final static String Lighten2 = "#fff176";
        public final static String Lighten1 = "#ffee58";
        public final static String Darken1 = "#fdd835";
        public final static String Darken2 = "#fbc02d";
        public final static String Darken3 = "#f9a825";
        public final static String Darken4 = "#f57f17";
    }
}
