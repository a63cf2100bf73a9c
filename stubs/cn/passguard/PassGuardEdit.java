// Stand-in for the PassGuard secure-keyboard SDK (cn.passguard.PassGuardEdit): a password field that ciphers its text.
package cn.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class PassGuardEdit extends EditText {
	public static final int KEY_CHAOS_PRESS_KEY = 2;

	private String cipherKey = "";
	private int maxLength = 0;
	private String inputRegex;
	private doAction showAction, hideAction;

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCipherKey(String key) {
		cipherKey = key;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	public void setInputRegex(String regex) {
		inputRegex = regex;
	}

	/**
	 * Empty in this stub, like the press-animation and reorder setters below. The stub shows no
	 * secure keyboard, only the system input of a plain EditText, unlike the PassGuard SDK, whose
	 * own keyboard these settings shape.
	 */
	public void setButtonPress(boolean press) {
	}

	public void setButtonPressAnim(boolean anim) {
	}

	public void setReorder(int reorder) {
	}

	public void setKeyBoardShowAction(doAction action) {
		showAction = action;
	}

	public void setKeyBoardHideAction(doAction action) {
		hideAction = action;
	}

	/** Applies length and character limits, hides the text, runs the show/hide actions on focus. */
	public void initPassGuardKeyBoard() {
		InputFilter chars = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (inputRegex == null) {
					return null;
				}
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (String.valueOf(source.charAt(i)).matches(inputRegex)) {
						kept.append(source.charAt(i));
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		};
		setFilters(maxLength > 0 ? new InputFilter[] { chars, new InputFilter.LengthFilter(maxLength) }
				: new InputFilter[] { chars });
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				doAction action = hasFocus ? showAction : hideAction;
				if (action != null) {
					action.doActionFunction();
				}
			}
		});
	}

	/** The text ciphered with the cipher key (AES/ECB, key = the key text's bytes), lower-case hex; "" when empty. */
	public String getOutput1() {
		String text = getText().toString();
		if (text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey.getBytes(StandardCharsets.UTF_8), "AES"));
			return Hex.encodeHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** [0] = kinds of characters used (letters, digits, others); [1] = 1 when shorter than 8. */
	public int[] getPassLevel() {
		String text = getText().toString();
		int kinds = (text.matches(".*[a-zA-Z].*") ? 1 : 0) + (text.matches(".*[0-9].*") ? 1 : 0)
				+ (text.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
		return new int[] { kinds, text.length() < 8 ? 1 : 0 };
	}
}
