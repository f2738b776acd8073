/*
 * Holds an actor's animation flags and drives its ScriptPlayer one opcode per stepScript call.
 * While the player runs, a positive delay only counts down; otherwise the (op, arg) pair at the
 * cursor moves the actor, updates its sprite through SpriteLayer or sets flags on actor.state. The
 * cursor then advances, and after the last pair it rewinds to 0 and stops the player.
 */
package unnamed;

/**
 * Per-actor animation flags, driven by an embedded {@link ScriptPlayer}.
 */
public final class AnimationState {

	public boolean visible = false;
	public boolean loop = false;
	public short movement = 0;
	public boolean stopped = false;
	public boolean paused = false;
	public int interval = 10;
	public ScriptPlayer player;

	/** Steps the embedded script by one opcode. */
	public final void stepScript(Actor actor) {
		if (player == null) return;
		if (player.running) {
			if (player.delay > 0) player.delay--;
			else {
				// Each opcode takes two shorts, so opcode n reads its op from 2n and its arg from
				// 2n + 1; index 3 reads data[6] and data[7].
				short op = player.data[player.index << 1];
				short arg = player.data[(player.index << 1) + 1];
				switch (op) {

				case 0: actor.tryStep(0, -1); break;
				case 1: actor.tryStep(1, -1); break;
				case 2: actor.tryStep(2, -1); break;
				case 3: actor.tryStep(3, -1); break;
				case 8: SpriteLayer.setSpriteState(actor.spawnId, (byte) arg); break;
				case 9: SpriteLayer.setSpriteDirection(actor.spawnId, (byte) arg); // no break: also runs case 10
				case 10: SpriteLayer.setSpriteAction(actor.spawnId, (byte) arg); break;
				case 11: if (actor.state != null) actor.state.stopped = true; break;
				case 12: if (actor.state != null) actor.state.stopped = false; break;
				case 15: if (actor.state != null) actor.state.paused = false;  break;
				case 16: if (actor.state != null) actor.state.paused = true;  break;
				case 17: if (actor.state != null) actor.state.visible = false; break;
				case 18: if (actor.state != null) actor.state.visible = true;  break;
				case 19: if (actor.state != null) actor.state.interval = arg; break;
				case 20:
					if (actor.state != null && actor.state.player != null)
						actor.state.player.delay = arg;
					break;
				}
				player.index++;
				// data.length / 2 is the pair count; with 4 pairs, stepping past index 3 resets
				// the cursor and clears running, so later calls do nothing until running is set
				// again.
				if (player.index >= player.data.length / 2) {
					player.index = 0;
					player.running = false;
					player.waiting = false;
				}
			}
		}
	}

}
