/*
 * Declares the position, size, angle, type and identifier getters and the rotar method that editor
 * objects implement.
 */
package com.dorrolio.notes.post.draw;

public interface ObjetoEditorAcciones {
    float getX();

    float getY();

    int getWidth();

    int getHeight();

    double getAngulo();

    int getTipoObjeto();

    void rotar(double angulo);

    int getIdentificador();
}
