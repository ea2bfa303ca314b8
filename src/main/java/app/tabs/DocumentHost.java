package app.tabs;

import app.query.Rule;
import app.view.ChoiceDialog;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;

/**
 * The list input item (type 4): an input field whose value is picked from the rows of its list
 * rule in a choice dialog. FieldEditBox extends it.
 */
public class DocumentHost extends InputField {
	public ChoiceDialog choiceDialog = null;
	public CStringArray choices = new CStringArray();
	public String separator = ",";

	public DocumentHost() {
	}

	public DocumentHost(DocumentHost other) {
		super(other);
		separator = other.separator;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public boolean isListBox() {
		return true;
	}

	/** The rule whose rows the choice dialog lists. */
	public Rule getListRule() {
		return getRule(true);
	}

	/** The window the choice dialog opens over. */
	public CEditWnd getOwnerView() {
		return getWindow();
	}

	/** Refills choices with the texts of the list rule's rows. */
	public void fillChoices() {
		choices.reset();
		Rule rule = getListRule();
		if (rule == null)
			return;
		for (int i = 0; i < rule.getCount(); i++)
			choices.appendElement(rule.getText(i).getM_str());
	}

	public void rebuildChoices() {
		fillChoices();
	}
}
