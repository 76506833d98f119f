/*
 * Holds one rectangle mesh: the vertex, texture-coordinate-index and normal tables shared from
 * MeshDefinitions, plus a per-instance scale and offset. The two factories pick either the
 * front-facing or the back-facing tables. Renderers read the data one flat component at a time.
 * getVertexComponent shifts and scales only x and y. getTextureCoordComponent goes through the
 * index table into textureCoords, which callers fill with four values.
 */
package com.taltator.crazyeights.game;

/**
 * Contains data needed to render a mesh in a {@link Renderable}.
 */
public final class MeshData
{
    private static final int VERTEX_SIZE = 3;
    private static final int COMPONENT_X = 0;
    private static final int COMPONENT_Y = 1;

    private float[] vertices;
    public float[] textureCoords = new float[4];
    private int[] textureCoordIndices;
    public Vec3 frontFaceNormal;

    private float verticesScaleX;
    private float verticesScaleY;
    private float verticesOffsetX;
    private float verticesOffsetY;

    private MeshData()
    {

    }

    /**
     * The tables are assigned by reference, so every MeshData made here shares the same arrays
     * with MeshDefinitions and with each other.
     */
    public static MeshData makeForRect(float verticesScaleX, float verticesScaleY, float verticesOffsetX, float verticesOffsetY)
    {
        MeshData data = new MeshData();

        data.verticesScaleX = verticesScaleX;
        data.verticesScaleY = verticesScaleY;
        data.verticesOffsetX = verticesOffsetX;
        data.verticesOffsetY = verticesOffsetY;
        data.vertices = MeshDefinitions.RectFrontVertices;
        data.textureCoordIndices = MeshDefinitions.RectFrontTexCoordIndices;
        data.frontFaceNormal = MeshDefinitions.RectFrontNormal;

        return data;
    }

    public static MeshData makeForRectBackfacing(float verticesScaleX, float verticesScaleY, float verticesOffsetX, float verticesOffsetY)
    {
        MeshData data = new MeshData();

        data.verticesScaleX = verticesScaleX;
        data.verticesScaleY = verticesScaleY;
        data.verticesOffsetX = verticesOffsetX;
        data.verticesOffsetY = verticesOffsetY;
        data.vertices = MeshDefinitions.RectBackVertices;
        data.textureCoordIndices = MeshDefinitions.RectBackTexCoordIndices;
        data.frontFaceNormal = MeshDefinitions.RectBackNormal;

        return data;
    }

    public int getVertexCount()
    {
        // Assumes the table length is a multiple of 3; integer division drops any remainder.
        return vertices.length / VERTEX_SIZE;
    }

    /**
     * componentIndex is a flat index into vertices, not a vertex number: index 4 gives 4 % 3 = 1,
     * the y of vertex 1. The offset is added before scaling, so it is in unscaled units: y = 0.5
     * with offset 0.5 and scale 2 gives (0.5 + 0.5) * 2 = 2.
     */
    public float getVertexComponent(int componentIndex)
    {
        int componentInVertex = componentIndex % VERTEX_SIZE;

        if (componentInVertex == COMPONENT_X)
        {
            return (vertices[componentIndex] + verticesOffsetX) * verticesScaleX;
        }
        else if (componentInVertex == COMPONENT_Y)
        {
            return (vertices[componentIndex] + verticesOffsetY) * verticesScaleY;
        }
        else
        {
            // z is returned unchanged; no scale or offset applies to it.
            return vertices[componentIndex];
        }
    }

    public float getTextureCoordComponent(int componentAttributeIndex)
    {
        // Every index in the table must fall within 0..3, because textureCoords holds four floats.
        return textureCoords[textureCoordIndices[componentAttributeIndex]];
    }

    public float getSizeX()
    {
        return verticesScaleX;
    }

    public float getSizeY()
    {
        return verticesScaleY;
    }
}
