precision mediump float;

uniform sampler2D uTexture;
// x multiplies the colour, y the alpha: (1, 1) draws the texture, (0, 0.33) a shadow.
uniform vec2 uShadow;

varying vec2 vTexCoord;

void main() {
	vec4 color = texture2D(uTexture, vTexCoord);
	gl_FragColor = vec4(color.rgb * uShadow.x, color.a * uShadow.y);
}
