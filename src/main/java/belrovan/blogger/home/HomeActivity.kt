package belrovan.blogger.home

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton

import belrovan.blogger.R
import belrovan.blogger.main.MainActivity
import belrovan.blogger.util.Preferences

/**
 * This activity class acts as the introduction to the user with the [MainActivity].
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Called when the activity is starting, it takes two responsibilities.
     * First responsibility is to create [Preferences] of the application.
     * Second responsibility is to redirect user to [MainActivity] if the start button was clicked before.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // One instance is shared with the click listener below, so the flag is written through it.
        val preferences = Preferences(this)
        // HomeActivity is not finished here, so back from MainActivity returns to it.
        if (preferences.startClicked) {
            startActivity(Intent(this, MainActivity::class.java))
        }

        // Sets a listener the start button, this will be triggered when button is pressed.
        findViewById<MaterialButton>(R.id.home_start_button).setOnClickListener {
            // Start main activity
            startActivity(Intent(this, MainActivity::class.java))
            // Set start button is clicked before
            preferences.startClicked = true
        }
    }
}
