/*
 * World lifecycle states: every state but shutdown counts as alive, and only playing or pause
 * counts as playable.
 */
package neko.NekoTypes.enums;

public enum WorldState {
	shutdown,
	start,
	playing,
	pause,
	gameover;

	public boolean isWorldAlive() {
		return this != shutdown;
	}
	public boolean isPlaying() {
		return this == playing;
	}
	public boolean isPause() {
		return this == pause;
	}

	public boolean isCanPlaying() {
		return isPlaying() || isPause();
	}
}
