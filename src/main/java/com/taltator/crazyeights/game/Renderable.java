package com.taltator.crazyeights.game;

import com.taltator.crazyeights.game.logic.DepthSortInfo;

/**
 * Represents an object, which can be rendered on the screen.
 * Contains necessary information about the object.
 */
public final class Renderable
{
    public final Vec3 position = new Vec3();
    public final Quaternion rotation = new Quaternion();
    public final float[] transformationMatrix = new float[16];

    public Mesh mesh;
    public Mesh meshBack;
    public boolean drawShadow;
    private Vec3 frontFaceNormal = new Vec3();
    public DepthSortInfo depthSortInfo = null;

    /* Draws renderable with flat color, if set to true */
    public boolean drawFlat = false;

    /* Should renderable use dual-sided rendering. */
    public boolean isTwoSided = false;

    /**
     * Returns the same internal Vec3 on every call and overwrites it each time, so copy it to keep
     * the value. mesh must be set.
     */
    public Vec3 getFrontFaceNormal()
    {
        frontFaceNormal.set(mesh.meshData.frontFaceNormal);
        frontFaceNormal.rotateQuaternion(rotation.w, rotation.x, rotation.y, rotation.z);

        return frontFaceNormal;
    }

    public void applyTransformation()
    {
        // Pooled buffers may hold old data, so translationMatrix is reset to identity before
        // translating. rotationMatrix needs no reset because getRotationMatrix writes all 16 entries.
        float[] translationMatrix = ObjectPool.float16.acquire();
        float[] rotationMatrix = ObjectPool.float16.acquire();

        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, position.x, position.y, position.z);

        rotation.getRotationMatrix(rotationMatrix, 0);

        Matrix.multiplyMM(transformationMatrix, 0, translationMatrix, 0, rotationMatrix, 0);

        ObjectPool.float16.release(translationMatrix);
        ObjectPool.float16.release(rotationMatrix);
    }
}
