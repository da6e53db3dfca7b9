package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the SDK's screens.
 */
public class BaseAppActivity extends AppCompatActivity {
}
