/*
 * Static helpers for the game. They build native float buffers for GL and read raw text resources.
 * They build rectangle meshes from an XML resource. They convert angles, random numbers and
 * fixed-point values. They map points between screen and world space through the render info's
 * view, projection and viewport, and pull translation and Euler angles out of 4x4 matrices. The
 * methods are independent of each other except for the shared Random and the static scratch arrays
 * that project and unproject fill on every call.
 */
package com.taltator.crazyeights.game;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.opengl.GLU;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * General static utility methods.
 */
public final class Utils {

	public static final float PI = 3.1415927f;
	private static final float RAD_2_DEG = 57.295776f;
	/**
	 * Fixed-point ints carry four decimal places, so 12500 stands for 1.25.
	 */
	private static final int FIXED_POINT_DIVISOR = 10000;
	
	/**
	 * One generator is shared by random, randomRange and randomInt.
	 */
	private static final Random random = new Random();
	
	/**
	 * Scratch arrays are reused by every unproject call instead of being allocated each time, so
	 * their contents are only meaningful during one call. project has its own pair, so the two
	 * methods don't overwrite each other's inputs.
	 */
	private static int[] unprojectViewBounds = new int[4];
	private static float[] unprojectMatrix = new float[16];
	
	private static int[] projectViewBounds = new int[4];
	private static float[] projectMatrix = new float[16];
	
	private Utils() {
		//disallow making instances
	}
	
	/**
	 * Allocates a direct buffer of 4 bytes per float in native byte order, as OpenGL client arrays
	 * require. It copies the array in and rewinds the position to 0 so readers start at the first
	 * value.
	 */
	public static FloatBuffer makeBuffer(float[] array) {
        ByteBuffer bb = ByteBuffer.allocateDirect(
        		array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = bb.asFloatBuffer();
        floatBuffer.put(array);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }
	
    /**
     * Reads as many bytes as the stream reports available in a single read and decodes them with
     * the platform default charset. Returns null if opening or reading throws an IOException.
     */
    public static String readTextFileResource(Resources resources, int resourceId) {
		try (InputStream inputStream = resources.openRawResource(resourceId)) {
			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			return new String(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	/**
	 * Walks the XML with a three-state machine. It waits for an <objects> root, then for each
	 * <object>, whose id attribute is resolved to a resource id. Inside an object, attributes of
	 * <mesh> and <texture> elements fill local values. On </object> it builds a front- or
	 * back-facing rectangle from them, copies the texture rectangle, and appends the mesh to
	 * targetList in document order. Elements outside these states are ignored.
	 */
	public static void readRectMeshesFromXml(String packageName, Resources resources, List<Mesh> targetList, int rectsXmlId) {
	    XmlResourceParser parser = resources.getXml(rectsXmlId);
	    // These values are never reset between objects, so an attribute that a later object omits
	    // keeps the value set by an earlier one.
	    boolean isFrontFace = false;
	    String textureDrawable = "";
	    float[] textureCoords = new float[4]; //left, top, right, bottom
	    float width = 1f, height = 1f, offsetX = 0f, offsetY = 0f;
	    
	    Mesh currentMesh = null;
	    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	    String elementName;
		try {
			
			final int STATE_HEADER = 0;
			final int STATE_OBJECT_CAN_START = 1;
			final int STATE_OBJECT_DEF = 2;
			int currentState = STATE_HEADER;
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				
				case XmlPullParser.START_TAG:
					// Start tags are lowercased before matching, but end tags below are compared
					// as written. Closing tags must therefore be exactly "object" and "objects".
					elementName = parser.getName().toLowerCase();
					switch (currentState) {
					case STATE_HEADER:
						if (elementName.equals("objects")) {
							//root matched, now we are ready to parse specific elements
							++currentState;
						}
						break;
						
					case STATE_OBJECT_CAN_START:
						if (elementName.equals("object")) {
							++currentState;
							currentMesh = new Mesh();
							
	                    	int count = parser.getAttributeCount();
	                    	for (int i=0; i<count; ++i) {
	                    		String attrName = parser.getAttributeName(i).toLowerCase();
	                    		String attrValue = parser.getAttributeValue(i);
	                    		if (attrName.equals("id")) {
	                    			// getIdentifier returns 0 when no id resource of that name
	                    			// exists in packageName.
	                    			currentMesh.id = resources.getIdentifier(attrValue, "id", packageName);
	                    		}
	                    	}
						}
						break;
						
					case STATE_OBJECT_DEF:
                    	int count = parser.getAttributeCount();
                    	for (int i=0; i<count; ++i) {
                    		String attrName = parser.getAttributeName(i).toLowerCase();
                    		String attrValue = parser.getAttributeValue(i);
                    		// Attributes are only read from <mesh> and <texture>; any other child
                    		// element of an object is skipped.
                    		if (elementName.equals("mesh")) {
                        		if (attrName.equals("face")) {
                        			isFrontFace = attrValue.equals("front");
                        		} else if (attrName.equals("width")) {
                        			// A width of "*" means the full display width in pixels; any
                        			// other value must parse as a float or NumberFormatException
                        			// is thrown.
                        			width = attrValue.equals("*") ? displayMetrics.widthPixels : Float.parseFloat(attrValue);
                        		} else if (attrName.equals("height")) {
                        			height = attrValue.equals("*") ? displayMetrics.heightPixels : Float.parseFloat(attrValue);
                        		} else if (attrName.equals("offset_x")) {
                        			offsetX = Float.parseFloat(attrValue);
                        		} else if (attrName.equals("offset_y")) {
                        			offsetY = Float.parseFloat(attrValue);
                        		}
                    		} else if (elementName.equals("texture")) {
                    			if (attrName.equals("drawable")) {
                    				textureDrawable = attrValue;
                    			} else if (attrName.equals("left")) {
                    				textureCoords[0] = Float.parseFloat(attrValue);
                    			} else if (attrName.equals("right")) {
                    				textureCoords[2] = Float.parseFloat(attrValue);
                    			} else if (attrName.equals("top")) {
                    				textureCoords[1] = Float.parseFloat(attrValue);
                    			} else if (attrName.equals("bottom")) {
                    				textureCoords[3] = Float.parseFloat(attrValue);
                    			}
                    		}
                    	}
						break;
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					String tagName = parser.getName();
					switch (currentState) {
					case STATE_OBJECT_DEF:
						if (tagName.equals("object")) {
							--currentState;
							
							// The face attribute picks the winding: only "front" gives a
							// front-facing rectangle, and any other value or a missing one gives
							// the back-facing variant.
							if (isFrontFace) {
								currentMesh.meshData = MeshData.makeForRect(width, height, offsetX, offsetY);
							} else {
								currentMesh.meshData = MeshData.makeForRectBackfacing(width, height, offsetX, offsetY);
							}
							currentMesh.textureSourceDrawable = textureDrawable;
							currentMesh.meshData.textureCoords[0] = textureCoords[0];
							currentMesh.meshData.textureCoords[1] = textureCoords[1];
							currentMesh.meshData.textureCoords[2] = textureCoords[2];
							currentMesh.meshData.textureCoords[3] = textureCoords[3];
							targetList.add(currentMesh);
							currentMesh = null;
						}
						break;
					case STATE_OBJECT_CAN_START:
						if (tagName.equals("objects")) {
							//root matched and closed => we are in initial state again
							--currentState;
						}
						break;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and IO failures are rethrown unchecked, so callers don't declare them, but the
			// method then exits before reaching close.
			throw new RuntimeException("Parse error", e);
		} catch (IOException e) {
			throw new RuntimeException("IO error", e);
		}
		parser.close();
	}

	public static float degreesToRadians(float degrees) {
		// Example: 180 degrees becomes 180 * PI / 180 = PI.
		return degrees * PI / 180f;
	}
	
	public static float radiansToDegrees(float radians) {
		return radians * 180f / PI;
	}
	
	public static float random() {
		return random.nextFloat();
	}
	
	public static float randomRange(float range) {
		// Maps nextFloat's [0, 1) onto [-range, range). For example, with range 2 a draw of 0.75
		// gives 2 * (1.5 - 1) = 1.
		return range * (2f * random.nextFloat() - 1f);
	}
	
	public static int randomInt(int range) {
		// Returns a value in [0, range). Random.nextInt throws IllegalArgumentException when range
		// is zero or negative.
		return random.nextInt(range);
	}
	
	/**
	 * Converts a window point to world coordinates. It combines the view matrix with modelMatrix,
	 * asks GLU to invert the projection within the viewport, then divides by the returned w.
	 * worldVec3 needs four slots from vecOffset because the w slot at vecOffset+3 is read and set
	 * to 1.
	 */
	public static void unproject(RenderInfo renderInfo, float[] modelMatrix, int modelOffset, float winX, float winY, float winZ, float[] worldVec3, int vecOffset) {
		Viewport viewport = renderInfo.getViewport();
		unprojectViewBounds[0] = viewport.x;
		unprojectViewBounds[1] = viewport.y;
		unprojectViewBounds[2] = viewport.width;
		unprojectViewBounds[3] = viewport.height;
		float[] projection = renderInfo.getProjectionMatrix();
		float[] view = renderInfo.getModelViewMatrix();
		
		// Window y is given from the top, while GL viewport y grows upward, so it is flipped
		// against the viewport height. For example, with height 800, winY 100 becomes 700.
		winY = viewport.height - winY;
		Matrix.multiplyMM(unprojectMatrix, 0, view, 0, modelMatrix, modelOffset);
		GLU.gluUnProject(winX, winY, winZ, unprojectMatrix, 0, projection, 0, unprojectViewBounds, 0, worldVec3, vecOffset);
		int wPos = vecOffset + 3;
		// Dividing x, y, z by w turns the homogeneous result into an ordinary point, and w is then
		// stored as 1.
		float w = 1f / worldVec3[wPos];
		worldVec3[vecOffset] *= w;
		worldVec3[vecOffset+1] *= w;
		worldVec3[vecOffset+2] *= w;
		worldVec3[wPos] = 1f;
	}
	
	/**
	 * Inverse of unproject: transforms an object-space point by view times model and the
	 * projection into window coordinates. It then flips y so it is measured from the top of the
	 * viewport. winVec3 needs three slots from vecOffset.
	 */
	public static void project(RenderInfo renderInfo, float[] modelMatrix, int modelOffset, float objX, float objY, float objZ, float[] winVec3, int vecOffset) {
		Viewport viewport = renderInfo.getViewport();
		projectViewBounds[0] = viewport.x;
		projectViewBounds[1] = viewport.y;
		projectViewBounds[2] = viewport.width;
		projectViewBounds[3] = viewport.height;
		float[] projection = renderInfo.getProjectionMatrix();
		float[] view = renderInfo.getModelViewMatrix();
		
		Matrix.multiplyMM(projectMatrix, 0, view, 0, modelMatrix, modelOffset);
		GLU.gluProject(objX, objY, objZ, projectMatrix, 0, projection, 0, projectViewBounds, 0, winVec3, vecOffset);
		// Moves the offset to the y component so only y is flipped; x and the depth value are left
		// as GLU produced them.
		vecOffset++;
		winVec3[vecOffset] = viewport.height - winVec3[vecOffset];
	}

	/**
	 * Converts an array of fixed point int values to an array of float values,
	 * by dividing each entry by the constant {@value #FIXED_POINT_DIVISOR}
	 * @param fixedPointArray values to convert
	 * @return converted float values
	 */
	public static float[] fixedPointArrayToFloatArray(int[] fixedPointArray) {
		int size = fixedPointArray.length;
		float[] floatArray = new float[size];
		for (int i=0; i<size; ++i) {
			// Example: 12500 / 10000 gives 1.25, and -5000 gives -0.5.
			floatArray[i] = fixedPointArray[i] / (float) FIXED_POINT_DIVISOR;
		}
		return floatArray;
	}

	/**
	 * Converts a 1D fixed point value to a floating value.
	 * @param value value to convert
	 * @return converted float value
	 */
	public static float fixedPointToFloat(int value) {
		return value / (float) FIXED_POINT_DIVISOR;
	}

	/**
	 * Dot product of the x, y, z components of two quaternions.
	 * @param transformedAxisJ an X or Y or Z vector of one quaternion
	 * @param otherQuat the other quaternion
	 * @return dot product of the axis parts
	 */
	public static float quaternionAxisDot(Quaternion transformedAxisJ, Quaternion otherQuat) {
		return transformedAxisJ.x * otherQuat.x + transformedAxisJ.y * otherQuat.y + transformedAxisJ.z * otherQuat.z;
	}

	public static void matrixToTranslation(float[] outTranslation, int outOffset, float[] modelMatrix16, int modelOffset16) {
		// In a column-major 4x4 matrix the translation sits in elements 12 to 14 of the 16.
		outTranslation[outOffset] = modelMatrix16[modelOffset16+12];
		outTranslation[outOffset+1] = modelMatrix16[modelOffset16+13];
		outTranslation[outOffset+2] = modelMatrix16[modelOffset16+14];
	}

	/**
	 * Writes three angles in degrees to outEulerAngles starting at outOffset. In the general case
	 * the first comes from atan2 of elements 6 and 10, the second from asin of minus element 2,
	 * and the third from atan2 of elements 1 and 0. The identity matrix gives 0, 0, 0.
	 */
	public static void matrixToEulerAngles(float[] outEulerAngles, int outOffset, float[] modelMatrix16, int modelOffset16) {
		// When element 2 is within 0.002 of plus or minus one, the second angle is pinned to -90
		// or 90. The first angle is then taken from elements 4 and 5, and the third is set to 0,
		// since the general formulas lose precision there.
		if (modelMatrix16[2+modelOffset16] > 0.998f) {
			// singularity at north pole
			outEulerAngles[outOffset+0] = (float) -Math.atan2(modelMatrix16[4+modelOffset16], modelMatrix16[5+modelOffset16]) * RAD_2_DEG;
			outEulerAngles[outOffset+1] = -90f;
			outEulerAngles[outOffset+2] = 0f;
		} else if (modelMatrix16[2+modelOffset16] < -0.998f) {
			// singularity at south pole
			outEulerAngles[outOffset+0] = (float) Math.atan2(modelMatrix16[4+modelOffset16], modelMatrix16[5+modelOffset16]) * RAD_2_DEG;
			outEulerAngles[outOffset+1] = 90f;
			outEulerAngles[outOffset+2] = 0f;
		} else {
			outEulerAngles[outOffset+0] = (float) Math.atan2(modelMatrix16[6+modelOffset16], modelMatrix16[10+modelOffset16]) * RAD_2_DEG;
			outEulerAngles[outOffset+1] = (float) Math.asin(-modelMatrix16[2+modelOffset16]) * RAD_2_DEG;
			outEulerAngles[outOffset+2] = (float) Math.atan2(modelMatrix16[1+modelOffset16], modelMatrix16[0+modelOffset16]) * RAD_2_DEG;
		}
	}

	/**
	 * Values below minValue give minValue, and values at or above maxValue give maxValue. For
	 * example, clamp(5, 0, 3) is 3 and clamp(-1, 0, 3) is 0. NaN fails both comparisons and so
	 * returns maxValue.
	 */
	public static float clamp(float in, float minValue, float maxValue) {
		if (in < minValue) {
			return minValue;
		} else if (in < maxValue) {
			return in;
		} else {
			return maxValue;
		}
	}

	public static float abs(float value) {
		return value < 0f ? -value : value;
	}
}
