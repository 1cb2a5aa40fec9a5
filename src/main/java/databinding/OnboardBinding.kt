package databinding

import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

/** The views of activity_onboard, in the order Onboard.inflateBinding finds them. */
class OnboardBinding(
    val root: RelativeLayout,
    val submitButton: Button,
    val edAccount: EditText,
    val edAddress: EditText,
    val edIfsc: EditText,
    val edMobile: EditText,
    val edName: EditText,
    val edPan: EditText,
    val rlBank: RelativeLayout,
    val rlCity: RelativeLayout,
    val rlDistrict: RelativeLayout,
    val bankName: TextView,
    val cityName: TextView,
    val districtName: TextView,
    val tvLatLong: TextView
)
