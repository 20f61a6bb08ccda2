/*
 * Lists the four helmet colours that identify a slot within a heat.
 */
package pl.fentetia.speedway.programme.entities;

public enum Helmet {
    RED,
    BLUE,
    YELLOW,
    WHITE
}
