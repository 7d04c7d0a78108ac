/**
 * Background worker that syncs the owner's scores with the server, saves them, sets state 2 and
 * repaints.
 */
final class LoadingThread extends Thread {
	private final HighScoreCanvas owner;

	LoadingThread(HighScoreCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		HighScoreCanvas.syncWithServer(this.owner);
		this.owner.saveScores();
		HighScoreCanvas.setStateFor(this.owner, 2);
		this.owner.render();
	}
}
