package tradeapp;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a symbol. Symbols are upper case, so text is upper-cased as it is typed or set.
 */
class SymbolField extends JTextField {

    SymbolField() {
    }

    SymbolField(int columns) {
        super(columns);
    }

    /**
     * JTextField's constructor calls this, so typing, paste and setText are all upper-cased from
     * the start.
     */
    protected Document createDefaultModel() {
        return new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // A null string is passed through unchanged rather than upper-cased.
                super.insertString(offs, str == null ? null : str.toUpperCase(), a);
            }
        };
    }
}
