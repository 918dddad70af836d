package app.shared.intro.common

import android.content.DialogInterface
import app.shared.intro.common.adapters.LanguageAdapter
import com.torritra.commons.interfaces.BaseItemClickListener

/**
 * OK of the beta-language warning: hands the item back to the list's click listener as confirmed
 * (not beta), so the listener continues with that language.
 */
class LanguageDialogClickListener(
    private val owner: BaseItemClickListener<LanguageAdapter.Item>,
    private val data: LanguageAdapter.Item
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The copy has isBeta false, so the listener takes it as confirmed and doesn't raise the
        // warning again for the same item.
        owner.onItemClick(data.copy(isBeta = false))
    }
}
