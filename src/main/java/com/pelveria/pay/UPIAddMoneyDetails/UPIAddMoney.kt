/*
 * Lets the user enter an amount, asks the view model for a UPI payment string, draws that string
 * as a QR code and flips the screen from the amount card to the QR card. A click on Add now calls
 * viewModel.mGetQRCodeDetail, and the qrCodeResponse observer parses the JSON reply. The reply
 * fills upi_string, which the UPI apps button later opens as a link. The share menu captures the
 * QR card as a bitmap, and mSaveImage writes it as a PNG and sets file before the share intent
 * reads it.
 */
package com.pelveria.pay.UPIAddMoneyDetails

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Random
import org.json.JSONObject

class UPIAddMoney : AppCompatActivity() {
    private lateinit var viewModel: ViewModelUPIAddMoney
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var cv_amount: CardView
    private lateinit var tv_balance: TextView
    private lateinit var ed_amount: EditText
    private lateinit var bt_add_now: Button
    private lateinit var cv_qr_code: CardView
    private lateinit var tv_amount: TextView
    private lateinit var iv_qr_code: ImageView
    private lateinit var tv_or_title: TextView
    private lateinit var bt_upi_apps: Button

    /**
     * Holds the payment string from the last reply that had one; the QR image and the UPI apps
     * button both use it, and it stays empty until such a reply arrives.
     */
    private var upi_string = ""

    /**
     * Uri of the most recently saved PNG, set only by mSaveImage; the share intent sends whatever
     * it holds at that moment.
     */
    private var file: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upiadd_money)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        viewModel = ViewModelProvider(this).get(ViewModelUPIAddMoney::class.java)

        progressBar = CustomeProgressBar(this)

        cv_amount = findViewById(R.id.cv_amount)
        tv_balance = findViewById(R.id.tv_balance)

        // The balance is read from SharePrefManager once, when the activity is created.
        tv_balance.text =
            resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(this)
                .mGetMainBalance()
        ed_amount = findViewById(R.id.ed_amount)
        bt_add_now = findViewById(R.id.bt_add_now)

        bt_add_now.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // Only an empty field is rejected; the amount is sent on as the raw typed text,
                // with no numeric check here.
                if (ed_amount.text.toString() == "") {
                    mShowToast("Please enter amount")
                } else {
                    var apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    var mobile = SharePrefManager.getInstance(this).mGetUsername()
                    var amount = ed_amount.text.toString()

                    // The dialog shown here is dismissed as the first step of the qrCodeResponse
                    // observer.
                    progressBar.mShowDialog()
                    // The !! throws if no API token or username is stored, so both must be saved
                    // before this screen is used.
                    viewModel.mGetQRCodeDetail(
                        apiToken!!,
                        mobile!!,
                        amount
                    )

                }
            } else {
                mShowToast("No internet connection")
            }
        }

        // The QR views it touches are assigned further down in onCreate, so this relies on replies
        // being delivered only after onCreate has finished.
        viewModel.qrCodeResponse.observe(this) { response ->
            progressBar.mDismissDialog()
            Log.e("qr", "qr code response $response")
            try {
                var status = ""
                var message = ""
                // Malformed JSON lands in the catch, where only a stack trace is printed; the
                // dialog has already been dismissed by then.
                var jsonObject = JSONObject(response.toString())
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status")

                if (jsonObject.has("message"))
                    message = jsonObject.getString("message")

                // The QR code is drawn whenever upi_string is present, whatever the status says.
                if (jsonObject.has("upi_string")) {
                    upi_string = jsonObject.getString("upi_string")
                    iv_qr_code.setImageBitmap(mGetQRCode(upi_string))
                    // Shows the amount still typed in the field, not an amount taken from the
                    // reply.
                    tv_amount.text = "Rs " + ed_amount.text.toString()
                    tv_or_title.visibility = View.VISIBLE
                    bt_upi_apps.visibility = View.VISIBLE
                }

                // The status is compared ignoring case. A success flips the cards, and any other
                // status, or a missing one, shows the server message or else the fallback text.
                if (status.length > 0) {
                    if (status.equals("success", true)) {
                        var front_animation = AnimatorInflater.loadAnimator(
                            applicationContext,
                            R.animator.front_animator
                        ) as AnimatorSet
                        var back_animation = AnimatorInflater.loadAnimator(
                            applicationContext,
                            R.animator.back_animator
                        ) as AnimatorSet

                        // The front animator plays on the amount card and the back animator on the
                        // QR card, and the visibility switch below makes the swap final.
                        front_animation.setTarget(cv_amount);
                        back_animation.setTarget(cv_qr_code);
                        front_animation.start();
                        back_animation.start();

                        cv_amount.visibility = View.GONE
                        cv_qr_code.visibility = View.VISIBLE


                    } else {
                        if (message.length > 0)
                            mShowToast(message)
                        else
                            mShowToast("Something went wrong")
                    }
                } else {
                    if (message.length > 0)
                        mShowToast(message)
                    else
                        mShowToast("Something went wrong")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        cv_qr_code = findViewById(R.id.cv_qr_code)
        tv_amount = findViewById(R.id.tv_amount)
        iv_qr_code = findViewById(R.id.iv_qr_code)
        tv_or_title = findViewById(R.id.tv_or_title)
        bt_upi_apps = findViewById(R.id.bt_upi_apps)

        // Opens upi_string as a link so an installed UPI app can handle it; when no app can, the
        // exception is caught and a toast is shown.
        bt_upi_apps.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(upi_string))
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mShowToast("UPI Apps not found")
            }
        }
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen; share needs write-storage permission and otherwise asks for it
        // without sharing.
        if (item.itemId == android.R.id.home) finish() else if (item.itemId == R.id.action_share) {
            if (mCheckWriteStorage()) {
                try {
                    // The "or" title and UPI button are hidden so the capture shows only the
                    // amount and QR code. loadBitmapFromView runs as the argument before
                    // mSaveImage starts, and mSaveImage shows them again afterwards.
                    tv_or_title.visibility = View.GONE
                    bt_upi_apps.visibility = View.GONE
                    mSaveImage(loadBitmapFromView(cv_qr_code))
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    // file was set by the mSaveImage call just above.
                    intent.putExtra(Intent.EXTRA_STREAM, file)
                    startActivity(Intent.createChooser(intent, "Share Receipt"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                mRequestWriteStorage()
            }
        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Encodes the text as a QR matrix at a requested 512 by 512 and copies each cell into a pixel,
     * black for set and white for clear. It returns null when ZXing throws WriterException.
     */
    fun mGetQRCode(content: String): Bitmap? {
        var bmp: Bitmap? = null
        try {
            val codeWriter = QRCodeWriter()
            val bitMatrix = codeWriter.encode(
                content,
                BarcodeFormat.QR_CODE, 512, 512
            )
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 needs no alpha, and two colours are all the image uses.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bmp
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Copies the view's drawing cache into a new bitmap before the cache is switched off, so the
     * returned bitmap stays usable afterwards.
     */
    fun loadBitmapFromView(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        val b = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return b
    }

    private fun mSaveImage(finalBitmap: Bitmap) {
        tv_or_title.visibility = View.VISIBLE
        bt_upi_apps.visibility = View.VISIBLE
        // The name uses a random number from 0 to 9999, so two saves can draw the same name; on
        // the older path FileOutputStream then overwrites the earlier file.
        val n = Random().nextInt(10000)
        val fname = "Image-$n"

        var fos: OutputStream
        // From Android 10 the image is inserted through MediaStore under DCIM, in a folder named
        // after the app name with spaces turned into underscores, for example "My App" to
        // DCIM/My_App. Older versions write the file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver: ContentResolver = contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fname)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")

            var folder_name = resources.getString(R.string.app_name).replace(" ", "_")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$folder_name")
            val imageUri =
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // Throws if the insert returns no Uri or the stream cannot be opened.
            fos = resolver.openOutputStream(imageUri!!)!!
            Log.e("uri", "name $imageUri.png")
            file = imageUri
        } else {
            val imagesDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + resources.getString(
                    R.string.app_name
                ).replace(" ", "_")
            val imageFile: File
            val dir = File(imagesDir)
            // mkdir creates only the last folder level, so the public DCIM directory has to exist
            // already.
            if (!dir.exists()) dir.mkdir()
            imageFile = File(imagesDir, "$fname.png")
            // Shared as a content uri of the saved image; a file uri is refused from Android 7.
            file = FileProvider.getUriForFile(this, "$packageName.provider", imageFile)
            fos = FileOutputStream(imageFile)
        }
        // For PNG the quality value is ignored because the format is lossless; the stream is
        // flushed and closed here on both paths.
        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        fos.close()
    }


    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    fun mCheckWriteStorage(): Boolean {
        //Getting the permission status
        val result = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        //If permission is granted returning true
        return if (result == PackageManager.PERMISSION_GRANTED) true else false
    }

    /**
     * When a rationale should be shown (the user refused once), it is shown before asking again.
     */
    fun mRequestWriteStorage() {
        // The toast only explains the request; the permission dialog is requested with request
        // code 1 either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            mShowToast("Storage permission is needed to share the receipt")
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            1
        )
    }


}
