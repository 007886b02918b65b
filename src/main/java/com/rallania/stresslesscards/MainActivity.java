/*
 * Creates the card fragment on a fresh start, or finds the restored one after recreation. Menu
 * items, click handlers and popup dismiss listeners then act on that fragment. Popups report
 * through their confirmed flag, which is read in each OnDismissListener. The full-version flag is
 * read from billing once per creation and handed to the card state, the registration service and
 * the audio popup. Playback goes into the players list; dismissing the play popup or destroying
 * the activity stops and releases everything in it.
 */
package com.rallania.stresslesscards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.rallania.common.log.Logger;
import com.rallania.common.util.CollectionUtils;
import com.rallania.stresslesscards.gcm.Message;
import com.rallania.stresslesscards.gcm.RegistrationIntentService;
import com.rallania.stresslesscards.license.LicenseKeys;
import com.rallania.stresslesscards.popup.AudioSettingsPopup;
import com.rallania.stresslesscards.popup.CardListPopup;
import com.rallania.stresslesscards.popup.HelpPopup;
import com.rallania.stresslesscards.popup.MessagePopup;
import com.rallania.stresslesscards.popup.PlayPopup;
import com.rallania.stresslesscards.popup.RatePopup;
import com.rallania.stresslesscards.popup.SharePopup;
import com.rallania.stresslesscards.reminder.ReminderSettingsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import store.billing.BillingService;

/**
 * The launcher: shows the cards in a CardFragment and joins the menu, the buttons of the card
 * pages and the popups to the jobs behind them. Popups report back through their dismiss listener.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * One product id, used both to check the purchase and to buy it.
     */
    public static final String FULL_VERSION_PRODUCT = "full_version";

    private BillingService billingService;
    private boolean fullVersion;
    private CardFragment cardFragment;
    private MessagePopup messagePopup;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        billingService = new BillingService(this, LicenseKeys.getKey());
        // Read once per creation. A purchase made later does not change this field.
        fullVersion = billingService.isPurchased(FULL_VERSION_PRODUCT);

        // After recreation the fragment manager restores the fragment itself. Adding a new one
        // here would stack a second fragment in the container.
        if (savedInstanceState == null) {
            CardState cardState = new CardState();
            cardState.setCards(CardXmlParser.parseCards(getResources().getXml(R.xml.exercisecards), this));
            cardState.fullVersion = fullVersion;
            // The card filter starts from the selected track's localized name. The track is a
            // static that outlives the activity.
            cardState.filter = AudioSettingsPopup.selectedTrack.getLocalizedName(this);
            Bundle arguments = new Bundle();
            arguments.putParcelable("parameters", cardState);
            cardFragment = new CardFragment();
            cardFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, cardFragment).commit();
            // Only a fresh start reads the launch intent here. Later intents reach showMessage
            // through onNewIntent.
            showMessage(getIntent());
        } else {
            cardFragment = (CardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        Intent registration = new Intent(this, RegistrationIntentService.class);
        registration.putExtra("IsFullVersion", fullVersion);
        // Started on every creation, recreation included, carrying the current full-version flag.
        startService(registration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent.
        setIntent(intent);
        showMessage(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the audio so it does not keep playing after the activity is gone.
        stopPlaying();
        super.onDestroy();
    }

    /**
     * A tapped push notification opens this activity with type 3; its message is the one that
     * NotificationService stored.
     */
    private void showMessage(Intent intent) {
        if (intent.getIntExtra("type", 0) != 3)
            return;
        SharedPreferences prefs = getSharedPreferences("StressLessPrefs", MODE_PRIVATE);
        final Message message = new Gson().fromJson(prefs.getString("message", ""), Message.class);
        // Nothing is shown when no message could be read.
        if (message == null)
            return;
        final View parent = findViewById(R.id.fragment_container);
        // Posted to the container view, so the popup is built only after that view has been laid
        // out.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // A single MessagePopup is kept and reused, so each new message updates it.
                if (messagePopup == null)
                    messagePopup = MessagePopup.create(parent);
                messagePopup.updateMessage(message);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The check marks mirror the static CardFilter flags, so they match the active filter
        // after recreation.
        menu.findItem(R.id.action_favorites_only).setChecked(CardFilter.favoritesOnly);
        menu.findItem(R.id.action_audio_only).setChecked(CardFilter.musicOnly);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View parent = findViewById(R.id.fragment_container);
        switch (item.getItemId()) {
            case R.id.action_card_list:
                showCardList(parent);
                return true;
            case R.id.action_favorites_only:
                // Checkable menu items are not toggled by the framework, so the new state is set
                // here before the fragment applies the filter.
                item.setChecked(!item.isChecked());
                cardFragment.setFavoritesOnly(item.isChecked());
                return true;
            case R.id.action_audio_only:
                item.setChecked(!item.isChecked());
                cardFragment.setMusicOnly(item.isChecked());
                return true;
            case R.id.action_help:
                HelpPopup.create(parent).show();
                return true;
            case R.id.action_rate:
                showRate(parent);
                return true;
            case R.id.action_share:
                showShare(parent);
                return true;
            case R.id.action_reminders:
                startActivity(new Intent(this, ReminderSettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCardList(View parent) {
        // Cards come from the fragment in ascending number order.
        final CardListPopup popup = CardListPopup.create(parent, CollectionUtils.toList(cardFragment.getCards()));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only ok sets confirmed. Cancel or any other dismissal leaves it false, so
                // nothing changes.
                if (popup.confirmed)
                    cardFragment.setCurrentCard(popup.getSelectedNumber());
            }
        });
        popup.show();
    }

    private void showRate(View parent) {
        final RatePopup popup = RatePopup.create(parent);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popup.confirmed)
                    openStorePage();
            }
        });
        popup.show();
    }

    private void showShare(View parent) {
        final SharePopup popup = SharePopup.create(parent);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!popup.confirmed)
                    return;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The author and title pages have no card, so they share the app's name.
                intent.putExtra(Intent.EXTRA_TEXT, cardFragment.getCurrentPosition() < 2
                        ? getString(R.string.app_name) : cardFragment.getCurrentTitle());
                // With the fixed package the intent goes straight to that app. Otherwise a chooser
                // lists every app that accepts plain text.
                if (popup.isFacebookChosen()) {
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                } else {
                    startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
                }
            }
        });
        popup.show();
    }

    private void openStorePage() {
        // A market URI built from this app's package name opens its store listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void rateClicked(View view) {
        // Closes the message popup before leaving for the store page.
        messagePopup.dismiss();
        openStorePage();
    }

    public void unlockClicked(View view) {
        if (messagePopup != null)
            messagePopup.dismiss();
        // Any open message popup is closed before the purchase flow starts.
        billingService.purchase(this, FULL_VERSION_PRODUCT, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                // The outcome is stored either way, paid or not. The fullVersion field and the
                // cards shown here stay as they were.
                DatabaseHelper.getInstance(MainActivity.this).setFullVersion(paid);
            }
        });
    }

    public void favoriteClicked(View view) {
        // The toggle's new checked state becomes the current card's favorite flag.
        cardFragment.setFavorite(((ToggleButton) view).isChecked());
    }

    public void selectMusicClicked(View view) {
        // fullVersion decides whether a locked track can be confirmed.
        final AudioSettingsPopup popup = AudioSettingsPopup.create(findViewById(R.id.fragment_container), fullVersion, null);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popup.confirmed)
                    cardFragment.setFilter(AudioSettingsPopup.selectedTrack.getLocalizedName(MainActivity.this));
            }
        });
        popup.show();
    }

    public void playClicked(View view) {
        AudioTrack track = AudioSettingsPopup.selectedTrack;
        // The card's own audio always starts. The selected track is added on top only when its
        // source is non-empty, and both play at once.
        play(cardFragment.getCurrentMusic().getSource());
        if (!track.getSource().isEmpty())
            play(track.getSource());
        PlayPopup popup = PlayPopup.create(findViewById(R.id.fragment_container));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal of the play popup ends every player started above.
                stopPlaying();
            }
        });
        popup.showPlayInfo(cardFragment.getCurrentTitle(), track.getLocalizedName(this));
    }

    private void play(String asset) {
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(asset);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // Prepared synchronously, so start follows immediately.
            player.prepare();
            player.start();
            // A player is tracked only once it has started. On an IOException the failure is just
            // logged and nothing is added.
            players.add(player);
        } catch (IOException e) {
            Logger.error("MainActivity", "Cannot play " + asset + ": " + e);
        }
    }

    private void stopPlaying() {
        // Each player is stopped and released, and the list is then cleared, so a second call does
        // nothing.
        for (MediaPlayer player : players) {
            player.stop();
            player.release();
        }
        players.clear();
    }
}
