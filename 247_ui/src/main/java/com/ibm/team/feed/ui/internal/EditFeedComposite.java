package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.repository.common.util.NLS;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Provides all the UI elements to specify
 * all the aspects of a Feed.
 */
public class EditFeedComposite {

    /* Default minimum poll interval in seconds */
    private static final int DEFAULT_MIN_POLL_INTERVAL = 180;

    /* Effective minimum poll interval in seconds */
    private static final int MIN_POLL_INTERVAL = getMinimumPollInterval();

    /* Default title shown in the title field */
    private static final String DEFAULT_TITLE = Messages.EditFeedComposite_FEED_DEFAULT_TITLE;

    public static final String AUTHMETHOD = "Basic" //$NON-NLS-1$
    ;
    public static final String PASSWORD = "com.ibm.team.foundation.authentication.password" //$NON-NLS-1$
    ;
    public static final String REALM = "" //$NON-NLS-1$
    ;
    public static final String USERNAME = "com.ibm.team.foundation.authentication.userid" //$NON-NLS-1$	
    ;

    /** Color of this feed. See ColorDefinitions. */
    private int fColor = 2;
    /** Update interval (in seconds) of the feed */
    private int fUpdateIntervalInSeconds = 0;
    /** Update interval (in seconds) from the server Feed Configuration */
    private int fServerMinUpdateInterval = 0;
    /** Username of this feed */
    private String fUsername;
    /** Password of this feed */
    private String fPassword;
    /** Title of this feed */
    private String fTitle;
    /** URL of this feed */
    private String fUrl;

    private int fItemLimit;
    private long fAgeLimit;

    /** The controls */
    private Text fUrlInput;
    private Text fTitleInput;
    private Button fAuthCheck;
    private Text fUserInput;
    private Text fPassInput;
    private Menu fColorMenu;
    private Button fColorButton;
    private Spinner fUpdateSpinner;

    boolean fForceFeedDownload;
    boolean fOverrideServerConfiguration = false;
    private Button fForceFeedDownloadInput;
    private Button fOverrideServerConfigurationInput;
    private Button fAgeLimitCheck;
    private Button fUpdateCheck;
    private Spinner fAgeLimitSpinner;
    private Button fItemLimitCheck;
    private Spinner fItemLimitSpinner;
    private Shell fShell;
    private Channel fChannel;
    /** If <code>true</code> then a new feed will be created otherwise an existing feed is updated */
    private boolean isNew;

    private boolean fIsValid = false;
    private String fMessage = ""; //$NON-NLS-1$

    /** Validation listener to be notified if the validation state of this composite changes */
    private IValidationListener fValidationListener;
    /**
     * Notifies only when validity flips, and passes fMessage, which is null when valid. The
     * listener must be non-null because it is called unconditionally.
     */
    private ModifyListener fModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            boolean newvalid = validate();
            if (fIsValid != newvalid) {
                fIsValid = newvalid;
                fValidationListener.validationChanged(fIsValid, fMessage);
            }
        }
    };

    /**
     * Constructor
     * @param listener
     */
    public EditFeedComposite(IValidationListener listener) {
        fValidationListener = listener;
    }

    /**
     * Sets the initial values of the form from the given channel.
     * When a new feed is being added, null is passed in as the channel.
     *
     * @param channel 
     */
    public void init(Channel channel) {
        // Starts valid because the channel being edited, or the factory default, is taken as
        // already accepted.
        fIsValid = true;
        if(channel == null)
        {
            isNew = true;
            fChannel = FeedFactory.eINSTANCE.createChannel();
        }
        else
        {
            isNew = false; 
            fChannel = channel;
        }
        // Values are read after fChannel is chosen, so a new feed starts from the factory defaults
        // of a fresh channel.
        String url = fChannel.getUrl();
        String title = fChannel.getTitle();
        int updateInterval = fChannel.getUpdateInterval();
        int serverMinimumUpdateInterval = fChannel.getServerMinimumUpdateIntervalInSeconds();
        int color = fChannel.getColor();
        boolean forceDownload = fChannel.isForceDownload();
        int itemlimit = fChannel.getItemLimit();
        long agelimit = fChannel.getAgeLimit();
        boolean overrideServerConfiguration = fChannel.getOverrideServerConfiguration(); 
        // Credentials are never read from the channel, so the authentication fields start empty
        // and the checkbox unchecked.
        String username = null;
        String password = null;
        setUrl(url);
        setTitle(title);
        setUsername(username);	
        setPassword(password);
        setColor(color);
        setUpdateInterval(updateInterval);
        setServerMinUpdateInterval(serverMinimumUpdateInterval);
        setForceFeedDownload(forceDownload);
        setItemLimit(itemlimit);
        setAgeLimit(agelimit);
        setOverrideServerConfiguration(overrideServerConfiguration);
    }

    /**
     * Save the values into the channel, or save the channel itself
     * @return boolean
     */
    // do all the work of persisting the data from our UI into the channel 
    // passed in or we create a new channel
    public boolean save() {
        updateFields();

        // A changed URL produces a new Channel object that replaces the old one through
        // editChannel. An unchanged URL edits the existing channel in place and then fires an
        // edited event.
        if (isNew || !fChannel.getUrl().equals(getUrl()))
        {	
            // we have a new feed or the URL is different
            Channel updatedChannel = FeedFactory.eINSTANCE.createChannel();
            updateTitle(updatedChannel);
            updatedChannel.setUrl(getUrl());
            updatedChannel.setUpdateInterval(getUpdateIntervalInSeconds(), Channel.TimeUnit.SECONDS);
            updatedChannel.setColor(getColor());
            updatedChannel.setForceDownload(getForceFeedDownload());
            updatedChannel.setAgeLimit(getAgeLimit());
            updatedChannel.setItemLimit(getItemLimit());
            updatedChannel.setOverrideServerConfiguration(getOverrideServerConfiguration());
            // Only an existing feed has an error worth carrying over to its replacement.
            if(!isNew)
            {
                updatedChannel.setLastError(fChannel.getLastError());
            }
            
            // Any exception from building the URI or looking up the repository goes to the empty
            // handler, so the category is simply left unset.
            SafeRunnable.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                    }

                    public void run() throws Exception {
                        String url = updatedChannel.getUrl();
                        // The placeholder is removed before parsing because braces are not legal
                        // URI characters and new URI would throw.
                        if (url.contains("{$user}")) { //$NON-NLS-1$
                            url = url.replace("{$user}", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        if (ClientURIUtils.findTeamRepository(new URI(url)) != null) {
                            // put us into the system category
                            updatedChannel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$
                        }
                    }
                });

            updateCredentials(updatedChannel, getUsername(), getPassword());		

            if(isNew)
            {
                // From here on fChannel is the saved object, so getChannel and loadNews see the
                // channel the manager now holds.
                FeedManager.getDefault().addChannel(updatedChannel);
                // set the new channel so the manager knows what to load for us
                fChannel = updatedChannel;
            }
            else
            { 
                FeedManager.getDefault().editChannel(fChannel, updatedChannel);
                fChannel = updatedChannel;
            }
        }
        else
        {
            // we have an existing channel and the user is editing it
            updateCredentials(fChannel, getUsername(), getPassword());
            updateTitle(fChannel);

            // On this path a field is written only when its value differs from the channel.
            if(fChannel.getColor() != getColor())
            {
                fChannel.setColor(getColor());
            }
            if(fChannel.getUpdateInterval(Channel.TimeUnit.SECONDS) != getUpdateIntervalInSeconds()) 
            {
                fChannel.setUpdateInterval(getUpdateIntervalInSeconds(), Channel.TimeUnit.SECONDS);
            }
            if(fChannel.isForceDownload() != getForceFeedDownload()) 
            {
                fChannel.setForceDownload(getForceFeedDownload());
            }
            if(fChannel.getOverrideServerConfiguration() != getOverrideServerConfiguration()) 
            {
                fChannel.setOverrideServerConfiguration(getOverrideServerConfiguration());  	
            }
            if(fChannel.getAgeLimit() != getAgeLimit())
            {
                fChannel.setAgeLimit(getAgeLimit());
            }
            if(fChannel.getItemLimit() != getItemLimit())
            {
                fChannel.setItemLimit(getItemLimit());
            }
            FeedManager.getDefault().fireChannelEditedEvent(new ChannelEvent(fChannel, true)); 
        }
        // Applies to whichever channel is current after either path, so a reload follows every
        // save.
        fChannel.setExplicitRefresh(true);
        FeedManager.getDefault().loadNews(fChannel);
        return true;
    }

    Channel getChannel() {
        return fChannel;
    }

    /**
     * Create the composite which contains all the UI elements.
     * @param parent 
     * @return Control the UI composite
     */
    public Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Must be set before the first createColorImage call below, which gets the display through
        // getShell.
        fShell = composite.getShell();
        composite.setLayout(new GridLayout(1, false));
        ((GridLayout)composite.getLayout()).marginWidth = 0;  //We don't want any extra border padding here
        ((GridLayout)composite.getLayout()).marginHeight = 0;

        final GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true );
        composite.setLayoutData(compositeGridData);

        // create the general properties group
        Group generalGroup = new Group(composite, SWT.NONE);
        generalGroup.setText(Messages.EditFeedComposite_GROUP_GENERAL);
        generalGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        generalGroup.setLayout(new GridLayout(2, false));

        // url input
        Label urlLabel = new Label(generalGroup, SWT.NONE);
        urlLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        urlLabel.setText(Messages.EditFeedComposite_FEED_LINK);

        fUrlInput = new Text(generalGroup, SWT.BORDER);
        GridData urldata = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        urldata.widthHint = 300;
        fUrlInput.setLayoutData(urldata);

        if (fUrl != null) {
            fUrlInput.setText(fUrl);
        } else {
            // The cursor is placed after the scheme prefix so typing continues the URL.
            String defaultUrlValue = "http://";  //$NON-NLS-1$
            fUrlInput.setText(defaultUrlValue);
            fUrlInput.setSelection(defaultUrlValue.length());
        }
        fUrlInput.addModifyListener(fModifyListener);

        // title input
        Label titleLabel = new Label(generalGroup, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        titleLabel.setText(Messages.EditFeedComposite_FEED_TITLE);

        fTitleInput = new Text(generalGroup, SWT.BORDER);
        fTitleInput.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fTitleInput.setText(fTitle != null ? fTitle : "");   //$NON-NLS-1$
        // Gray marks the placeholder title, as opposed to one the user typed.
        if (DEFAULT_TITLE.equals(fTitle)) {
            fTitleInput.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        }
        fTitleInput.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                if (DEFAULT_TITLE.equals(fTitleInput.getText())) {
                    fTitleInput.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
                } else {
                    fTitleInput.setForeground(parent.getForeground());
                }
            }

        });

        fTitleInput.addFocusListener(new FocusListener() {

            // Clearing the placeholder fires the modify listener above, which restores the normal
            // foreground.
            public void focusGained(FocusEvent e) {
                if (DEFAULT_TITLE.equals(fTitleInput.getText())) {
                    fTitleInput.setText(""); //$NON-NLS-1$
                }
            }

            public void focusLost(FocusEvent e) {
                // An emptied title reverts to the placeholder, so the field is never left blank
                // after focus leaves it.
                if (fTitleInput.getText() == null || fTitleInput.getText().length() == 0) {
                    fTitleInput.setText(DEFAULT_TITLE);
                }
            }

        });

        // Create the authentication group
        Group authGroup = new Group(composite, SWT.NONE);
        authGroup.setText(Messages.EditFeedComposite_FEED_AUTHENTICATION);
        authGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        authGroup.setLayout(new GridLayout(2, false));

        // authentication group select button
        fAuthCheck = new Button(authGroup, SWT.CHECK);
        fAuthCheck.setText(Messages.EditFeedComposite_FEED_REQUIRES_AUTHENTICATION);
        fAuthCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fAuthCheck.setSelection((fUsername != null && fUsername.equals("") == false));  //$NON-NLS-1$

        // authentication group username label and input
        Label userLabel = new Label(authGroup, SWT.NONE);
        userLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        userLabel.setText(Messages.EditFeedComposite_USERNAME);

        fUserInput = new Text(authGroup, SWT.BORDER);
        fUserInput.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fUserInput.setText(fUsername != null ? fUsername : "");   //$NON-NLS-1$
        // The username and password fields are editable only while the authentication checkbox is
        // checked.
        fUserInput.setEnabled(fAuthCheck.getSelection());

        // authentication group password label and input
        Label passLabel = new Label(authGroup, SWT.NONE);
        passLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        passLabel.setText(Messages.EditFeedComposite_PASSWORD);

        fPassInput = new Text(authGroup, SWT.BORDER | SWT.PASSWORD);
        fPassInput.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fPassInput.setText(fPassword != null ? fPassword : "");   //$NON-NLS-1$
        fPassInput.setEnabled(fAuthCheck.getSelection());

        // authentication group select button listener to disable the password and username input when the checkbox is not checked
        fAuthCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fUserInput.setEnabled(fAuthCheck.getSelection());
                fPassInput.setEnabled(fAuthCheck.getSelection());
            }
        });

        // create the settings group
        Group settingsGroup = new Group(composite, SWT.NONE);
        settingsGroup.setText(Messages.EditFeedComposite_SETTINGS);
        settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        settingsGroup.setLayout(new GridLayout(2, false));

        // settings group update feed automatically check button
        fUpdateCheck = new Button(settingsGroup, SWT.CHECK);
        fUpdateCheck.setText(Messages.EditFeedComposite_UPDATE_FEED_AUTOMATICALLY);
        fUpdateCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fUpdateCheck.setSelection(fUpdateIntervalInSeconds != 0);
        fUpdateCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fUpdateSpinner.setEnabled(fUpdateCheck.getSelection());
            }
        });

        // settings group update interval label
        Label updateLabel = new Label(settingsGroup, SWT.NONE);
        updateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        updateLabel.setText(Messages.EditFeedComposite_UPDATE_INTERVAL);
        // settings group update interval spinner
        fUpdateSpinner = new Spinner(settingsGroup, SWT.BORDER);
        // Interval is in seconds, capped at 9999.
        fUpdateSpinner.setMaximum(9999);
        fUpdateSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        // With no automatic update the spinner shows the effective minimum, disabled, so enabling
        // it starts from an accepted value. This relies on init having set the override flag and
        // the server minimum before createContents.
        fUpdateSpinner.setSelection(getUpdateIntervalInSeconds()!=0 ? getUpdateIntervalInSeconds() : getEffectiveMinimumPollInterval());
        fUpdateSpinner.setEnabled(getUpdateIntervalInSeconds()!=0 );
        fUpdateSpinner.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                int selection = fUpdateSpinner.getSelection();
                validateAndSetUpdateInterval(selection);
            }});

        // settings group display color label
        Label colorLabel = new Label(settingsGroup, SWT.NONE);
        colorLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        colorLabel.setText(Messages.EditFeedComposite_DISPLAY_COLOR);

        // settings group color button
        fColorButton = new Button(settingsGroup, SWT.NONE);
        fColorButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        fColorButton.setImage(createColorImage(ColorDefinitions.convertToRGB(fColor)));
        // The button owns its current image and the color menu, so both are released with it. The
        // menu is created after this listener is added, but the listener only runs at disposal.
        fColorButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (fColorButton.getImage() != null) {
                    fColorButton.getImage().dispose();
                }

                fColorMenu.dispose();
            }
        });


        // Parented to the button, so it is a pop-up menu opened by the button's selection listener
        // below.
        fColorMenu = new Menu(fColorButton);


        final List<ColorDefinitions.ColorDefinition> feedColors = ColorDefinitions.fgColors;
        for (final ColorDefinitions.ColorDefinition feedColor : feedColors) {
            final MenuItem menuItem = new MenuItem(fColorMenu, SWT.PUSH);
            menuItem.setImage(createColorImage(feedColor.getRGB()));
            menuItem.setText(feedColor.getName());

            // Each item frees its own swatch; createColorImage returns an image the caller must
            // dispose.
            menuItem.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    if (menuItem.getImage() != null) {
                        menuItem.getImage().dispose();
                    }
                }
            });

            menuItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    fColor = feedColor.toInt();

                    // The new image is set before the old one is disposed, so the button never
                    // shows a disposed image.
                    final Image oldImage = fColorButton.getImage();
                    fColorButton.setImage(createColorImage(feedColor.getRGB()));
                    if (oldImage != null) {
                        oldImage.dispose();
                    }
                }
            });
        }

        new MenuItem(fColorMenu, SWT.SEPARATOR);

        MenuItem moreItem = new MenuItem(fColorMenu, SWT.PUSH);
        moreItem.setText(Messages.EditFeedComposite_MORE);
        moreItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColorDialog dialog = new ColorDialog(getShell(), SWT.NULL);
                dialog.setRGB(ColorDefinitions.convertToRGB(fColor));

                // A null result means the dialog was cancelled, and the color is kept.
                RGB rgb = dialog.open();
                if (rgb != null) {
                    fColor = ColorDefinitions.convertToInt(rgb);

                    final Image oldImage = fColorButton.getImage();
                    fColorButton.setImage(createColorImage(rgb));
                    if (oldImage != null) {
                        oldImage.dispose();
                    }
                }
            }
        });

        fColorButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Rectangle rect = fColorButton.getBounds();
                // The button's bounds are relative to settingsGroup, so that group converts the
                // point below the button to display coordinates.
                Point pt = new Point(rect.x, rect.y + rect.height);
                pt = settingsGroup.toDisplay(pt);
                fColorMenu.setLocation(pt.x, pt.y);
                fColorMenu.setVisible(true);
            }
        });

        fForceFeedDownloadInput = new Button(settingsGroup, SWT.CHECK);
        fForceFeedDownloadInput.setText(Messages.EditFeedComposite_RELOAD_FEED_ON_STARTUP);
        fForceFeedDownloadInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
        fForceFeedDownloadInput.setSelection(fForceFeedDownload);

        fOverrideServerConfigurationInput = new Button(settingsGroup, SWT.CHECK);
        fOverrideServerConfigurationInput.setText(Messages.EditFeedComposite_OVERRIDE_SERVER_CONFIGURATION);
        fOverrideServerConfigurationInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
        fOverrideServerConfigurationInput.setSelection(fOverrideServerConfiguration);
        // Toggling the override changes the effective minimum, so the current spinner value is
        // checked again.
        fOverrideServerConfigurationInput.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
             fOverrideServerConfiguration = fOverrideServerConfigurationInput.getSelection();  
             int updateInterval = fUpdateSpinner.getSelection();
             validateAndSetUpdateInterval(updateInterval);
            }
         });

        // Create the limits group
        Group limitGroup = new Group(composite, SWT.NONE);
        limitGroup.setText(Messages.EditFeedComposite_NEWS_LIMITS);
        limitGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        limitGroup.setLayout(new GridLayout(2, false));

        // Create the check and spinner to control a max number on items
        fItemLimitCheck = new Button(limitGroup, SWT.CHECK);
        fItemLimitCheck.setText(Messages.EditFeedComposite_NEWS_LIMIT_MAX_NUMBER);
        fItemLimitCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fItemLimitCheck.setSelection((fUsername != null && fUsername.equals("") == false));  //$NON-NLS-1$
        // This selection replaces the one set on the line above.
        fItemLimitCheck.setSelection(fItemLimit != -1);
        fItemLimitCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fItemLimitSpinner.setEnabled(fItemLimitCheck.getSelection());
            }
        });
        // limits group item limit label
        Label itemLimitLabel = new Label(limitGroup, SWT.NONE);
        itemLimitLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        itemLimitLabel.setText(Messages.EditFeedComposite_MAX_NEWS_ITEMS);
        // limits group item limit spinner
        fItemLimitSpinner = new Spinner(limitGroup, SWT.BORDER);
        fItemLimitSpinner.setMinimum(0);
        fItemLimitSpinner.setMaximum(9999);
        fItemLimitSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        fItemLimitSpinner.setSelection(fItemLimit);
        fItemLimitSpinner.setEnabled(fItemLimitCheck.getSelection());

        // Create the check and spinner to control a max age on items
        fAgeLimitCheck = new Button(limitGroup, SWT.CHECK);
        fAgeLimitCheck.setText(Messages.EditFeedComposite_NEWS_LIMIT_MAX_AGE);
        fAgeLimitCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fAgeLimitCheck.setSelection((fUsername != null && fUsername.equals("") == false));  //$NON-NLS-1$
        fAgeLimitCheck.setSelection(fAgeLimit != -1);
        fAgeLimitCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fAgeLimitSpinner.setEnabled(fAgeLimitCheck.getSelection());
            }
        });
        // limits group age limit label
        Label ageLimitLabel = new Label(limitGroup, SWT.NONE);
        ageLimitLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        ageLimitLabel.setText(Messages.EditFeedComposite_DAYS_TO_KEEP_NEWS);
        // limits group age limit spinner (in days)
        fAgeLimitSpinner = new Spinner(limitGroup, SWT.BORDER);
        fAgeLimitSpinner.setMinimum(0);
        fAgeLimitSpinner.setMaximum(9999);
        fAgeLimitSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        // Milliseconds to whole days, truncated: 604,800,000 ms shows as 7. The -1 "no limit"
        // value divides to 0.
        fAgeLimitSpinner.setSelection((int)(fAgeLimit/(24*60*60*1000)));
        fAgeLimitSpinner.setEnabled(fAgeLimitCheck.getSelection());

        // validate the data on the dialog once everything has been initialized
        validate();
        Dialog.applyDialogFont(composite);
        HelpContextIds.hookHelpListener(composite, "com.ibm.team.feed.ui.feed_configuration_dialog"); //$NON-NLS-1$
        return composite;
    }
	
    /**
     * Checks that a particular value is not less that the minimum allowed poll interval for either client or server.
     * @param updateIntervalInSeconds
     */
    private void validateAndSetUpdateInterval(int updateIntervalInSeconds) {
        // Zero is always accepted. A value below the effective minimum is rejected with the client
        // warning if it is under MIN_POLL_INTERVAL, else with the server warning. With client 180
        // and server 300: 100 gives the client warning, 200 gives the server warning, 300 is
        // accepted.
        if(updateIntervalInSeconds != 0 && updateIntervalInSeconds < getEffectiveMinimumPollInterval()){
            // should be > client poll interval and > max (serverPoll, clientPoll)
            if (updateIntervalInSeconds < MIN_POLL_INTERVAL)
                fValidationListener.validationChanged(false, NLS.bind(Messages.EditFeedComposite_UPDATE_INTERVAL_WARNING, MIN_POLL_INTERVAL));
            else if(updateIntervalInSeconds<fServerMinUpdateInterval)
                fValidationListener.validationChanged(false, NLS.bind(Messages.EditFeedComposite_UPDATE_INTERVAL_WARNING_SERVER_MINIMUM, fServerMinUpdateInterval));
            else    // This should never happen unless something in the code is wrong
                FeedUIPlugin.getDefault().log(String.format("Internal error: the update interval '%s' was expected to be less than '%s' and less than '%s'.", updateIntervalInSeconds, MIN_POLL_INTERVAL, fServerMinUpdateInterval), new Exception()); //$NON-NLS-1$
        }
        else{
            fValidationListener.validationChanged(true, null);
            // The field changes only when a value is accepted; a rejected value leaves the
            // previous interval here.
            fUpdateIntervalInSeconds = updateIntervalInSeconds;
        }
    }
    
    /**
     * Update the internal fields with data from the dialog
     */
    protected void updateFields() {
        // Trimmed so surrounding spaces do not affect the duplicate check or URL parsing.
        fUrl = fUrlInput.getText();
        if (fUrl != null) {
            fUrl = fUrl.trim();
        }
        fTitle = fTitleInput.getText();
        if (fTitle != null) {
            fTitle = fTitle.trim();
        }

        // update the limits
        if (fItemLimitCheck.getSelection()) {
            fItemLimit = fItemLimitSpinner.getSelection();
        } else {
            // -1 means "no limit"; createContents turns the checkbox on only for values other than
            // -1.
            fItemLimit = -1;
        }
        if (fAgeLimitCheck.getSelection()) {
            // The long literals make the product long. 9999 days is 863,913,600,000 ms, far past
            // the int range.
            fAgeLimit = fAgeLimitSpinner.getSelection() * 24L * 60L * 60L * 1000L;
        } else {
            fAgeLimit = -1L;
        }
        fUsername = fUserInput.getText();
        fPassword = fPassInput.getText();

        fForceFeedDownload = fForceFeedDownloadInput.getSelection();
        fUpdateIntervalInSeconds = fUpdateSpinner.getSelection();
        fOverrideServerConfiguration = fOverrideServerConfigurationInput.getSelection();
    }

    /**
     * Validate the dialog
     */
    private boolean validate() {
        updateFields();

        boolean abort = false;
        /* validate the feed url */
        if (fUrl == null || fUrl.equals("")) { //$NON-NLS-1$
            fMessage = Messages.EditFeedComposite_URL_MISSING;
            abort = true;
        }

        // check that the feed url isn't for a preexisting feed
        if (channelExists(fUrl) && (isNew || fUrl.equals(fChannel.getUrl()) == false)) {
            fMessage = Messages.EditFeedComposite_FEED_ALREADY_EXISTS;
            abort = true;
        }

        // check that the feed is a URL of some sort
        try {
            // The checks do not stop at the first failure. Each one overwrites fMessage, so the
            // last failing check supplies the message; an empty URL also fails here and reports
            // the invalid-URL text.
            new URL(fUrl);
        } catch(MalformedURLException e) {
            fMessage = Messages.EditFeedComposite_INVALID_URL;
            abort = true;
        }


        if (abort) {
            // Focus goes back to the URL field, the only field these checks look at.
            fUrlInput.setFocus();
            return false;
        }
        // Null message signals success to the validation listener.
        fMessage = null;

        return true;
    }
    /**
     * Returns if this composite is in a valid validation state
     * @return boolean
     */
    public boolean isValid() {
        return fIsValid;
    }
    /**
     * Returns the color value
     * @return int
     */
    public int getColor() {
        return fColor;
    }
    /**
     * Returns the password
     * @return String
     */
    public String getPassword() {
        return fPassword;
    }
    /**
     * Returns a title
     * @return String
     */
    public String getTitle() {
        return fTitle;
    }
    /**
     * How often to update the feed
     * @return int
     */
    public int getUpdateIntervalInSeconds() {
        // An unchecked box always yields 0, whatever interval is stored.
        if(!fUpdateCheck.getSelection()) {
            return 0;
        }
        return fUpdateIntervalInSeconds;
    }
    /**
     * Returns a URL
     * @return String
     */
    public String getUrl() {
        return fUrl;
    }
    /**
     * Returns the username
     * @return String
     */
    public String getUsername() {
        return fUsername;
    }
    /**
     * Returns whether a feed should be downloaded during startup
     * @return boolean
     */
    public boolean getForceFeedDownload() {
        return fForceFeedDownload;
    }

    /**
     * Returns whether the server configuration should be overridden
     * @return boolean
     */
    public boolean getOverrideServerConfiguration() {
        return fOverrideServerConfiguration;
    }

    /**
     * Sets whether the server configuration should be overridden
     * @param overrideServerConfiguration
     */
    public void setOverrideServerConfiguration(boolean overrideServerConfiguration) {
        fOverrideServerConfiguration = overrideServerConfiguration;
    }

    /**
     * Sets whether a feed should always be downloaded during startup
     * @param forceFeedDownload
     */
    public void setForceFeedDownload(boolean forceFeedDownload) {
        fForceFeedDownload = forceFeedDownload;
    }
    /**
     * Sets the color value
     * @param color
     */
    public void setColor(int color) {
        fColor = color;
    }
    /**
     * Sets the password
     * @param password
     */
    public void setPassword(String password) {
        fPassword = password;
    }
    /**
     * Sets the title
     * @param title
     */
    public void setTitle(String title) {
        // Null or empty becomes the placeholder title, which the title field shows in gray.
        if (title == null || title.length() == 0) {
            fTitle = DEFAULT_TITLE;
        } else {
            fTitle = title;
        }
    }
    /**
     * Sets how often to update the feed.
     * Negative values are taken as seconds, positive values as minutes.
     * @param updateInterval
     */
    public void setUpdateInterval(int updateInterval) {
        // Stored value is always seconds. A negative argument is seconds with its sign flipped and
        // a positive one is minutes: -90 gives 90, 5 gives 300. Zero stays 0, which the form reads
        // as "no automatic update".
        fUpdateIntervalInSeconds = updateInterval;
        if (fUpdateIntervalInSeconds < 0) {
            fUpdateIntervalInSeconds *= -1;
        } else if (fUpdateIntervalInSeconds > 0) {
            fUpdateIntervalInSeconds *= 60;
        }
    }
    /**
     * Sets the server minimum update interval for the feed
     * @param serverMinUpdateInterval in seconds
     */
    public void setServerMinUpdateInterval(int serverMinUpdateInterval){
        fServerMinUpdateInterval = serverMinUpdateInterval;
    }
    /**
     * Sets the URL
     * @param url
     */
    public void setUrl(String url) {
        fUrl = url;
    }
    /**
     * Sets the username
     * @param username
     */
    public void setUsername(String username) {
        fUsername = username;
    }
    /**
     * Returns the limit on the age of items
     */
    public long getAgeLimit(){
        return fAgeLimit;
    }
    /**
     * Returns the limit on the number of items
     */
    public int getItemLimit(){
        return fItemLimit;
    }

    /**
     * Create a color icon
     * @param rgb color
     */
    private Image createColorImage(RGB rgb) {

        // A system color; it belongs to the display and is not disposed here.
        final Color borderColor = getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        final Color color = new Color(getShell().getDisplay(), rgb);

        final RGB noColor  = new RGB(1, 1, 1);
        // A 16x16, 2-bit image with four palette entries: 0 the fill color, 1 the border, 2
        // unused, 3 transparent.
        final ImageData data = new ImageData(16, 16, 2, new PaletteData(new RGB[] {rgb, borderColor.getRGB(), noColor, noColor}));
        data.transparentPixel = 3;
        // All bits set puts every pixel at palette index 3, so the icon starts fully transparent.
        Arrays.fill(data.data, (byte)0xff);

        final Image image = new Image(getShell().getDisplay(), data);
        final GC gc = new GC(image);

        gc.setBackground(color);
        gc.setForeground(borderColor);
        // The fill covers 10x10 from (3,3). The outline drawn over it reaches pixel 13, still
        // inside the 16x16 image.
        gc.fillRectangle(3, 3, 10, 10);
        gc.drawRectangle(3, 3, 10, 10);

        gc.dispose();
        // The GC is gone, so the Color is no longer needed; the returned image must be disposed by
        // the caller.
        color.dispose();

        return image;
    }

    public interface IValidationListener {

        void validationChanged(boolean isValid, String message);

    }

    private Shell getShell() {
        return fShell;
    }

    /**
     * Credentials are currently not stored on the channel.
     * @param channel
     * @param username
     * @param password
     */
    private void updateCredentials(Channel channel, String username, String password)
    {
    }

    private void updateTitle(Channel channel) {
        String title = getTitle();
        // The placeholder or an empty title is stored as the loading text rather than as a real
        // title.
        if (title == null || title.length() == 0 || DEFAULT_TITLE.equals(title)) {
            title = Messages.EditFeedComposite_LOADING;
        }
        channel.setTitle(title.trim());
    }

    /** 
     * Determines if a channel with the provided URL is already in the list of known channels
     * @param url
     */
    private boolean channelExists(String url) {
        // Exact string comparison, so URLs that differ only in case or a trailing slash count as
        // different feeds.
        Channel[] channels = FeedManager.getDefault().getChannels();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    public void setAgeLimit(long ageLimit) {
        fAgeLimit = ageLimit;
    }

    public void setItemLimit(int itemLimit) {
        fItemLimit = itemLimit;
    }

    /**
     * Runs once, when the class loads, because it initialises the static final MIN_POLL_INTERVAL.
     * A missing or non-numeric debug option falls back to 180 seconds.
     */
    private static int getMinimumPollInterval() {
        String minPollInterval = Platform.getDebugOption("com.ibm.team.feed.ui/feedMinPollInterval"); //$NON-NLS-1$
        if(minPollInterval != null) {
            try {
                return Integer.parseInt(minPollInterval);
            } catch (NumberFormatException e) {
                // fall back to the default
            }
        }
        return DEFAULT_MIN_POLL_INTERVAL;
    }

    private int getEffectiveMinimumPollInterval(){
        // Server minimum wins only when the user has not overridden it and it is at least the
        // client minimum; otherwise the client minimum applies. With MIN_POLL_INTERVAL 180: server
        // 300 gives 300, server 300 with override gives 180, server 60 gives 180.
        return !fOverrideServerConfiguration && (fServerMinUpdateInterval>=MIN_POLL_INTERVAL) ?  fServerMinUpdateInterval : MIN_POLL_INTERVAL;
    }
}
