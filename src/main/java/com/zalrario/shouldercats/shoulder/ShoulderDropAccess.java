/*
 * Declares one no-argument, no-result method that implementing classes must provide.
 */
package com.zalrario.shouldercats.shoulder;

public interface ShoulderDropAccess {
    void shouldercats$dropShoulderAnimalsNow();
}
