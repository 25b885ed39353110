package com.mobvista.msdk.out;

/**
 * A frame of ads loaded together for one placement.
 */
public class Frame {
}
