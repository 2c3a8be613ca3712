/*
 * A chat input bar that inflates its own layout and turns typed text into send events for a
 * registered listener. After init supplies the host fragment and the root InputAwareLayout, the
 * extension button toggles an attachment panel with image and camera entries through that root
 * layout. The send button is shown only while the trimmed text is non-empty. Text reaches the
 * listener through sendTextMsg, and disableInput and enableInput switch the hint and whether the
 * field and the extension button accept input.
 */
package com.aldania.app.common.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import com.aldania.app.common.R

class ConversationInputPanel : FrameLayout {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  )

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes)


  /**
   * These views must only be read after init has inflated the layout, since lazy keeps the result
   * of the first lookup.
   */
  private val extImageView : ImageView by lazy {
    findViewById(R.id.extImageView)
  }

  private val inputContainerLinearLayout : LinearLayout by lazy {
    findViewById(R.id.inputContainerLinearLayout)
  }

  private val editText : EditText by lazy {
    findViewById(R.id.editText)
  }

  private val sendButton : ImageView by lazy {
    findViewById(R.id.sendButton)
  }

  private val extContainerFrameLayout : KeyboardHeightFrameLayout by lazy {
    findViewById(R.id.extContainerContainerLayout)
  }

  private val imageEx : View by lazy {
    findViewById(R.id.imageEx)
  }

  private val cameraEx : View by lazy {
    findViewById(R.id.cameraEx)
  }

  private lateinit var  rootLinearLayout : InputAwareLayout

  private var fragment : Fragment? = null
  private var onConversationInputPanelStateChangeListener: OnConversationInputPanelStateChangeListener? =
    null

  /**
   * Must run before any other public method: it sets the lateinit root layout, inflates the panel
   * into this view and wires every listener.
   */
  fun init(
    fragment: Fragment,rootInputAwareLayout : InputAwareLayout
  ) {
    rootLinearLayout = rootInputAwareLayout
    this.fragment = fragment
    LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true)
    extImageView.setOnClickListener {
      onExtImageViewClick()
    }

    imageEx.setOnClickListener {
      onConversationInputPanelStateChangeListener?.onImageExClick()
      hideConversationExtension()
    }

    cameraEx.setOnClickListener {
      onConversationInputPanelStateChangeListener?.onCameraExClick()
      hideConversationExtension()
    }

    // Single-line mode makes Enter raise an IME action instead of inserting a newline; the next
    // three calls still let long text wrap over several lines.
    editText.setSingleLine(true)
    editText.setImeOptions(EditorInfo.IME_ACTION_SEND)
    editText.setInputType(InputType.TYPE_CLASS_TEXT)
    editText.setMaxLines(Integer.MAX_VALUE)
    editText.setHorizontallyScrolling(false)
    // Both the send action and a hardware Enter key send and consume the event; any other action
    // returns false and keeps its default handling.
    editText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
      if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND
        || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
      ) {
        sendMessage()
        return@OnEditorActionListener true
      }
      false
    })

    editText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
      ) {
      }

      override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
      ) {
      }

      override fun afterTextChanged(s: Editable) {
        // Trimming drops leading and trailing characters at or below a space, so input of only
        // spaces hides the button.
        val content: String = editText.getText().toString().trim { it <= ' ' }
        if (content.length > 0) {
          sendButton.visibility = View.VISIBLE
        } else {
          sendButton.visibility = View.GONE
        }
      }
    })

    sendButton.setOnClickListener { sendMessage() }
  }

  /**
   * Collapses any open input, shows tip as the hint, and stops typing and the extension button;
   * enableInput reverses this.
   */
  fun disableInput(tip: String?) {
    closeConversationInputPanel()
    editText.hint = tip
    extImageView.isEnabled = false
    setEditTextInputEnabled(false)
  }


  /**
   * Toggles cursor and focus rather than isEnabled, so the field stays visible but cannot take
   * focus or input.
   */
  private fun setEditTextInputEnabled(isEnable: Boolean ) {
    editText.isCursorVisible = isEnable
    editText.isFocusable = isEnable
    editText.isFocusableInTouchMode = isEnable
  }

  fun enableInput() {
    editText.hint = "请输入..."
    extImageView.isEnabled = true
    setEditTextInputEnabled(true)
  }

  fun closeConversationInputPanel() {
    rootLinearLayout.hideAttachedInput(true)
    rootLinearLayout.hideCurrentInput(editText)
  }

  /**
   * Shared by the IME action and the send button. The field is cleared even when no listener is
   * set.
   */
  private fun sendMessage() {
    val content = editText.getText().toString().trim { it <= ' ' }
    // Empty or whitespace-only text returns here.
    if (TextUtils.isEmpty(content)) return
    // This panel always sends with isGuess set to false.
    onConversationInputPanelStateChangeListener?.sendTextMsg(content, false)
    editText.setText("")
  }

  fun setOnConversationInputPanelStateChangeListener(onConversationInputPanelStateChangeListener: OnConversationInputPanelStateChangeListener?) {
    this. onConversationInputPanelStateChangeListener = onConversationInputPanelStateChangeListener
  }


  interface OnConversationInputPanelStateChangeListener {
    fun sendTextMsg(
      sendContent: String,
      isGuess: Boolean
    )

    fun onInputPanelExpanded()
    fun onInputPanelCollapsed()
    fun onImageExClick()
    fun onCameraExClick()
  }

  private fun onExtImageViewClick() {
    // Identity comparison: the panel counts as showing only when the root layout reports this
    // exact view as its current input.
    val showing: Boolean =
      rootLinearLayout.getCurrentInput() === extContainerFrameLayout
    if (!showing) {
      showConversationExtension()
    } else {
      // Collapsing notifies the listener, then the keyboard is requested for the edit text.
      hideConversationExtension()
      rootLinearLayout.showSoftkey(editText)
    }
  }

  private fun showConversationExtension() {
    rootLinearLayout.show(editText ,extContainerFrameLayout)
    onConversationInputPanelStateChangeListener?.onInputPanelExpanded()
  }

  /**
   * Changes no layout itself. The image and camera clicks also call it after firing their own
   * callbacks.
   */
  private fun hideConversationExtension() {
    onConversationInputPanelStateChangeListener?.onInputPanelCollapsed()
  }

}
