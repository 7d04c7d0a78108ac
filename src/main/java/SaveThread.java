/**
 * Background worker that validates the owner's typed name and code. On success it stores them in
 * the selected page and row, submits the score, locks the row when the submit returns 0, and
 * saves. A final result of 0 leaves state 2, a positive one state 7 and a negative one state 6,
 * and render then repaints.
 */
final class SaveThread extends Thread {
	private final HighScoreCanvas owner;

	SaveThread(HighScoreCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		HighScoreCanvas.setStateFor(this.owner, 3);
		int result;
		if ((result = HighScoreCanvas.validateCode(this.owner, HighScoreCanvas.getNameBuffer(this.owner).toString(), HighScoreCanvas.getCodeBuffer(this.owner).toString())) == 0) {
			HighScoreCanvas.setStateFor(this.owner, 5);
			HighScoreCanvas.getNames(this.owner)[this.owner.page][this.owner.selectedRow] = HighScoreCanvas.getNameBuffer(this.owner).toString();
			HighScoreCanvas.getCodes(this.owner)[this.owner.page][this.owner.selectedRow] = HighScoreCanvas.getCodeBuffer(this.owner).toString();
			if ((result = HighScoreCanvas.submitScoreFor(this.owner, this.owner.selectedRow)) == 0) {
				HighScoreCanvas.getLockedFlags(this.owner)[this.owner.page][this.owner.selectedRow] = true;
			}

			this.owner.saveScores();
			if (result == 0) {
				HighScoreCanvas.setStateFor(this.owner, 2);
			}
		}

		if (result > 0) {
			HighScoreCanvas.setStateFor(this.owner, 7);
		} else if (result < 0) {
			HighScoreCanvas.setStateFor(this.owner, 6);
		}

		this.owner.render();
	}
}
