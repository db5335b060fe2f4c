// Stand-in (stubs/), named in README.md: a replacement for what cannot be had here.
package b.b.a;

/**
 * Stand-in (stubs/): the swatch shapes of the colour dialog a_2.
 */
public enum b_2 {
    CIRCLE
}
