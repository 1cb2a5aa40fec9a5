/*
 * Reads a payment QR code in one of two ways: live from the back camera through CodeScanner, or
 * from a gallery image decoded by a Play services BarcodeDetector. In both cases it starts
 * UPITransfer with the code text under the "text" extra and finishes. A separate button opens
 * UPITransfer with no extra. The flag mIsCodeReaded lets only the first decoded code, from either
 * path, start a transfer. The camera is released in onPause and restarted in onResume. The
 * detector is built lazily and released in onDestroy only if it was built.
 */
package com.pelveria.pay.UPITransferDetails

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.pelveria.pay.MainActivity
import com.pelveria.pay.R
import java.io.FileNotFoundException
import java.io.InputStream

class UPIQrCodeReader : AppCompatActivity() {

    private lateinit var codeScanner: CodeScanner
    private lateinit var scanner_view: CodeScannerView
    private lateinit var ll_enter_upi: LinearLayout
    private lateinit var ll_gallery: LinearLayout
    /**
     * Built on first use, also when the picker's result reaches an activity recreated meanwhile;
     * one per activity, released at destroy.
     */
    private val detectorHolder = lazy {
        BarcodeDetector.Builder(applicationContext)
            .setBarcodeFormats(Barcode.QR_CODE or Barcode.DATA_MATRIX)
            .build()
    }
    /**
     * Delegates through detectorHolder so that onDestroy can ask isInitialized without creating a
     * detector.
     */
    private val detector by detectorHolder
    /**
     * Request code passed to requestPermissions.
     */
    var PERMISSION_ALL = 1
    /**
     * Default permission list for SDK levels below 33. onCreate replaces it on newer devices.
     */
    var PERMISSIONS = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.CAMERA
    )

    /**
     * Set once a code has been handled and never reset, since the activity finishes right after.
     */
    private var mIsCodeReaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upiqr_code_reader)
        // Replaces the process-wide VM policy with one that detects nothing.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        supportActionBar?.hide()

        // Level 34 is tested first because it also satisfies the level-33 check. Only level 34 and
        // above adds READ_MEDIA_VISUAL_USER_SELECTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PERMISSIONS = arrayOf(
                android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.CAMERA
            )
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.CAMERA
            )
        }

        scanner_view = findViewById(R.id.scanner_view)
        ll_enter_upi = findViewById(R.id.ll_enter_upi)

        ll_enter_upi.setOnClickListener {
            val i = Intent(this, com.pelveria.pay.UPITransferDetails.UPITransfer::class.java)
            startActivity(i)
            finish()
        }

        ll_gallery = findViewById(R.id.ll_gallery)
        ll_gallery.setOnClickListener {
            // If any permission is missing, the click only requests permissions. The user must tap
            // again after granting them to open the picker.
            if (!MainActivity.hasPermissions(this, *PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
            }else{
                // Reading detector here builds it on first use. If it is not operational, the
                // picker is never opened.
                if (!detector.isOperational) {
                    Toast.makeText(this, "Detector initialisation failed", Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent()
                    intent.type = "image/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    // The picked image comes back in activityResultLauncher.
                    activityResultLauncher.launch(Intent.createChooser(intent, "Select Picture"))
                }
            }
        }


        codeScanner = CodeScanner(this, scanner_view)
        // Parameters
        codeScanner.setCamera(CodeScanner.CAMERA_BACK)
        // The camera path accepts every barcode format, while the gallery detector accepts only QR
        // and Data Matrix.
        codeScanner.setFormats(CodeScanner.ALL_FORMATS)
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE)
        codeScanner.setScanMode(ScanMode.SINGLE)
        codeScanner.setAutoFocusEnabled(true)
        codeScanner.setFlashEnabled(true)
        // Callbacks
        codeScanner.setDecodeCallback {
            // runOnUiThread moves the flag check and navigation onto the main thread, where the
            // gallery result also runs, so the two paths cannot both start a transfer.
            runOnUiThread {
                if (!mIsCodeReaded) {
                    shakeItBaby()
                    mIsCodeReaded = true
                    println("upi qr code data is "+it.text)
                    val i = Intent(this, com.pelveria.pay.UPITransferDetails.UPITransfer::class.java)
                    i.putExtra("text", it.text.toString())
                    startActivity(i)
                    finish()

                }
            }
        }
        // A camera failure only shows a toast. Scanning does not start, but the gallery and
        // manual-entry buttons still work.
        codeScanner.setErrorCallback {
            runOnUiThread {
                Toast.makeText(
                    this, "Camera initialization error: ${it.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        codeScanner.startPreview()


    }

    /**
     * Vibrates for 150 ms. API 26 and above uses a one-shot VibrationEffect; older versions use
     * the long-duration overload.
     */
    private fun shakeItBaby() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    150,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            v.vibrate(150)
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        // A cancelled picker has no data, and the empty path reads no image.
        var imagePath: String = result.data?.data?.toString() ?: ""
        Log.e("path", "image $imagePath")

        // Null when the path is empty, the stream cannot be opened, or the content is not a
        // decodable image.
        val bitmap: Bitmap? = mGetBitMap(imagePath) //uri to bitmap

        if (detector.isOperational && bitmap != null) {
            val frame = Frame.Builder().setBitmap(bitmap).build()
            // detect returns a SparseArray, so it is walked by index with valueAt rather than by
            // key.
            val barcodes = detector.detect(frame)
            for (index in 0 until barcodes.size()) {
                // Only the first code opens a transfer.
                if (mIsCodeReaded) break
                val code = barcodes.valueAt(index)
                Log.e("data", "received " + code.displayValue)
                shakeItBaby()
                mIsCodeReaded = true
                val i = Intent(this, UPITransfer::class.java)
                i.putExtra("text", code.displayValue)
                startActivity(i)
                finish()

                // finish only schedules the close, so this line still runs. The next iteration
                // then breaks on the flag.
                Log.e("qr","data "+code.displayValue)
            }
        }
    }

    /**
     * For an empty uri it returns null without touching the resolver. After a
     * FileNotFoundException the stream stays null, and BitmapFactory.decodeStream returns null for
     * a null stream.
     */
    private fun mGetBitMap(uri: String): Bitmap? {
        var imageStream: InputStream? = null
        var bitmap: Bitmap? = null
        if (uri != "") {
            val myUri: Uri = Uri.parse(uri)
            try {
                imageStream = contentResolver.openInputStream(myUri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Toast.makeText(this, "Unable to read qr code", Toast.LENGTH_SHORT).show()
            }
            bitmap = BitmapFactory.decodeStream(imageStream)
            // Closed after decoding, on the normal path, whenever a stream was opened.
            imageStream?.close()
        }
        return bitmap
    }

    override fun onResume() {
        super.onResume()
        // Paired with releaseResources in onPause. It restarts the camera after the picker, a
        // permission dialog or another app has been in front.
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Frees the camera before the activity leaves the foreground, so the next screen can use
        // it.
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun onDestroy() {
        // The isInitialized check avoids building a detector only to release it.
        if (detectorHolder.isInitialized()) detector.release()
        super.onDestroy()
    }
}
