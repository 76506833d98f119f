package com.taltator.crazyeights.game;

/**
 * The android.opengl.Matrix statics under the game package's name.
 */
public class Matrix extends android.opengl.Matrix {
}
