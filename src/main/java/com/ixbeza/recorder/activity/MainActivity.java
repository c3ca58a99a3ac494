/*
 * Main screen for managing rosters stored in a SQLite database: it lists them in a spinner and
 * lets the user open, create, rename, delete, export and import them, and while a battle is
 * running it shows a back-to-battle panel instead. Every button click goes to the onClick(View)
 * dispatcher, which either starts another activity or builds an AlertDialog whose buttons call
 * renameRoster, deleteRoster, onClick(DialogInterface) or the battle reset. loadRosters rebuilds
 * the spinner after each change and enables only the buttons that make sense for the current list.
 * Export and import pass through runtime storage permissions, and onRequestPermissionsResult
 * resumes the pending action by request code. The shared PrefStore session holds the launch
 * counter for the review prompt and the battle state.
 */
package com.ixbeza.recorder.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.RosterCursorAdapter;
import app.db.RosterDatabase;
import app.db.RosterFileManager;
import app.db.PrefStore;
import app.model.RosterCard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.wh40k.recorder.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements RosterFileManager.Indentation so that exportRoster can hand itself to the file
 * manager and get the overwrite prompt back through it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener, RosterFileManager.Indentation {

    //все объекты главного окна программы
    public Button selectOkButton, deleteButton, createButton, exportButton, importButton, renameButton, changeButton;
    /**
     * The two battle buttons live in a separate group that onResume shows instead of the roster
     * selection group when a battle is running.
     */
    public Button backToBattleButton, cancelBattleButton;

    //список ростеров
    public Spinner rosterSpinner;

    //диалоговое окно
    public View dialogView;

    //класс с данными, которые хранённые внутри программы
    public PrefStore session;

    //основная база данных к которой подключена программа
    public RosterDatabase rosterDb;

    /**
     * Filters typed or pasted text in the roster name fields: each inserted character is matched
     * on its own against the regular expression in R.string.available_char, and any character that
     * fails is dropped with a toast. Returning null tells Android to accept the input unchanged.
     * For example, pasting three characters where only the last fails yields a two-character
     * result and one toast.
     */
    public InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Holds only the accepted characters, in their original order; it is used only when at
            // least one character was rejected.
            StringBuilder sb = new StringBuilder(end - start);
            boolean keepOriginal = true;
            for (int i = start; i < end; i++) {
                String check = String.valueOf(source.charAt(i));
                // The pattern is rebuilt from the string resource for every character, so a change
                // to that resource takes effect without other code changes.
                Pattern availableName = Pattern.compile(getString(R.string.available_char));
                Matcher m = availableName.matcher(check);

                if(!m.matches()){
                    keepOriginal = false;
                    // One toast is shown per rejected character, so pasting several invalid
                    // characters queues several toasts.
                    Toast.makeText(MainActivity.this, getString(R.string.message_available_symbol), Toast.LENGTH_SHORT).show();
                }else{
                    sb.append(check);
                }
            }
            if (keepOriginal)
                return null;
            else {
                // When the source carries spans, the filtered text is wrapped in a SpannableString
                // so the replacement keeps a spanned type.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }
        }
    };


/*
- - - - - - - - - - - - - - - - - - - - - - - - -
---------------- ЖИЗНЕННЫЙ ЦИКЛ ---------------
- - - - - - - - - - - - - - - - - - - - - - - - -
 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //получение единственного экземпляра сессии
        Context applicationContext = getApplicationContext();
        // PrefStore is kept in a static field and created only when absent, so later launches of
        // this activity reuse the same session object and its state.
        PrefStore currentSession = PrefStore.instance;
        if (currentSession == null) {
            currentSession = new PrefStore(applicationContext);
            PrefStore.instance = currentSession;
        }
        session = currentSession;
        // The database helper is obtained with the application context, which keeps it independent
        // of this activity's lifetime.
        rosterDb = RosterDatabase.getInstance(getApplicationContext());

        //кнопки окна
        selectOkButton = findViewById(R.id.selectRosterOkBtn);
        selectOkButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.deleteRosterBtn);
        deleteButton.setOnClickListener(this);
        createButton = findViewById(R.id.createRosterBtn);
        createButton.setOnClickListener(this);
        exportButton = findViewById(R.id.exportRosterBtn);
        exportButton.setOnClickListener(this);
        importButton = findViewById(R.id.importRosterBtn);
        importButton.setOnClickListener(this);
        renameButton = findViewById(R.id.renameRosterBtn);
        renameButton.setOnClickListener(this);
        changeButton = findViewById(R.id.changeRosterBtn);
        changeButton.setOnClickListener(this);

        backToBattleButton = findViewById(R.id.mainActBackToBattleBtn);
        backToBattleButton.setOnClickListener(this);
        cancelBattleButton = findViewById(R.id.mainActCancelBattleBtn);
        cancelBattleButton.setOnClickListener(this);

        Button openDonateDialog = findViewById(R.id.mainActivityDonate);
        // Builds a fresh dialog on each click, so nothing from an earlier donate dialog is reused.
        openDonateDialog.setOnClickListener(view -> {
            AlertDialog donateDialog = new AlertDialog.Builder(MainActivity.this).create();
            donateDialog.setTitle(R.string.donate_title);

            View donateDialogView = getLayoutInflater().inflate(R.layout.dialog_donate, null);
            donateDialog.setView(donateDialogView);

            Button copyLinkButton = donateDialogView.findViewById(R.id.donateDlgCopyLink);
            copyLinkButton.setOnClickListener(view1 -> {
                // Copies the text of R.string.donate_qiwi to the clipboard as plain text with an
                // empty label, then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) view1.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String donateUrl = view1.getContext().getResources().getString(R.string.donate_qiwi);
                ClipData clip = ClipData.newPlainText("", donateUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, R.string.donate_link_copy, Toast.LENGTH_SHORT).show();
            });

            donateDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.OK_button),
                    (dialog, which) -> donateDialog.dismiss());

            donateDialog.show();
        });

        Button openAboutDialog = findViewById(R.id.mainActivityAbout);
        // Same pattern as the donate dialog: a new dialog with an inflated layout and a single OK
        // button that only dismisses it.
        openAboutDialog.setOnClickListener(view -> {
            AlertDialog aboutDialog = new AlertDialog.Builder(MainActivity.this).create();
            aboutDialog.setTitle(R.string.about);

            View aboutView = getLayoutInflater().inflate(R.layout.dialog_about, null);
            aboutDialog.setView(aboutView);
            aboutDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.OK_button),
                    (dialog, which) -> aboutDialog.dismiss());
            aboutDialog.show();
        });

        //загрузка ростеров в спинер со списком ростеров
        loadRosters();

        //ВОПРОС ОЦЕНКИ ПРОГРАММЫ
        boolean askReviewCondition
                = (session.getLaunchCount() == 3)
                | (session.getLaunchCount() == 6)
                | (session.getLaunchCount() == 9);
        // The review prompt is requested on launch counts 3, 6 and 9. Because the counter is
        // incremented after this check, it reaches 10 after the ninth launch, and from then on the
        // early return skips the increment, so the counter stays at 10 and no further prompts are
        // asked. Counts 0 to 2, 4, 5, 7 and 8 just increment.
        if (askReviewCondition) {
            Context context = getApplicationContext();
            if (context == null) {
                context = this;
            }

            //менеджер отзывов внутри приложения
            final ReviewManager manager = ReviewManagerFactory.create(context);

            //запрос на запуск окна отзыва
            Task<ReviewInfo> request = manager.requestReviewFlow();

            //обработка результата запроса
            OnCompleteListener<ReviewInfo> reviewListener = given -> handleReviewResult(manager, given);
            // Completion is delivered on the main thread because handleReviewResult launches a UI
            // flow on this activity.
            Executor executor = TaskExecutors.MAIN_THREAD;
            request.addOnCompleteListener(executor, reviewListener);

        } else if (session.getLaunchCount() >= 10) {
            // Stops counting once the threshold is reached; this also skips the increment below,
            // not just the prompt.
            return;
        }
        session.incrementLaunchCount();
    }

    /**
     * Загрузка существующий ростеров в спинер
     */
    public final void loadRosters(){
        //запрос на получение всех россеров
        SQLiteDatabase db = rosterDb.getReadableDatabase();
        // Selects all columns of every row in list_rosters; the cursor stays open while the
        // adapter uses it and is closed only when a later call replaces the adapter.
        Cursor cursor = db.query("list_rosters", null, null, null,null, null, null);

        // Определил маппинг колонок для сурсора
        String[] from = new String[] { "roster_name" };
        // Maps the roster_name column onto the rosterNameBody text view of each spinner row, which
        // is the view the click handlers later read the selected name from.
        int[] to = new int[] { R.id.rosterNameBody};

        // Создаём адаптер
        RosterCursorAdapter listAdapter;
        listAdapter = new RosterCursorAdapter(this, R.layout.roster_list_body, cursor, from, to, 0);

        //добавляем адаптер в качестве адаптера списка
        rosterSpinner = findViewById(R.id.selectRosterSpinner);
        // The adapter that is replaced closes its cursor.
        SpinnerAdapter oldAdapter = rosterSpinner.getAdapter();
        // The new adapter is set before the old cursor is closed, so the spinner never binds rows
        // from a closed cursor.
        rosterSpinner.setAdapter(listAdapter);
        if (oldAdapter != null) ((RosterCursorAdapter) oldAdapter).getCursor().close();
        // Select, delete, export and rename all read the spinner's selected view, so they are
        // disabled when the list is empty to keep those handlers from running without a selection.
        // Create, import and change stay enabled.
        if(rosterSpinner.getCount() == 0){
            //если ростеров нет, кнопки не активны
            deleteButton.setEnabled(false);
            selectOkButton.setEnabled(false);
            exportButton.setEnabled(false);
            renameButton.setEnabled(false);
        }else {
            //если существуют - разблокировка
            deleteButton.setEnabled(true);
            selectOkButton.setEnabled(true);
            exportButton.setEnabled(true);
            renameButton.setEnabled(true);
        }
    }

/*
- - - - - - - - - - - - - - - - - - - - - - - - -
--------------- ДЕЙСТВИЯ КНОПОК ---------------
- - - - - - - - - - - - - - - - - - - - - - - - -
 */
    /**
     * Кнопки внизу экрана (возврат к бою, отмена боя)
     * @comment при запущенном бое группа выбора ростера скрывается, появляется надпись,
     * информирующая о том, в каком ростере запущен бой.
     */
    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen, so the list is reloaded here too
        // and picks up rosters changed in other activities.
        super.onResume();
        Group selectRosterGroup = findViewById(R.id.selectRosterGroup);
        Group backToBattleGroup = findViewById(R.id.backToBattleGroup);
        TextView rosterNameLabel = findViewById(R.id.mainActRosterNameInBattleLabel);

        // The battle flag and the bound roster name come from the shared session, which the battle
        // screens and the cancel button below update.
        boolean isBattle = session.isRunning();

        if(isBattle){
            String bondRoster = session.getBattleRosterName();
            // INVISIBLE hides the selection controls but keeps their layout space, so the screen
            // does not shift when the panels swap.
            selectRosterGroup.setVisibility(View.INVISIBLE);
            backToBattleGroup.setVisibility(View.VISIBLE);
            rosterNameLabel.setText(bondRoster);
        }else{
            selectRosterGroup.setVisibility(View.VISIBLE);
            backToBattleGroup.setVisibility(View.INVISIBLE);
        }
        loadRosters();
    }

    //кнопера подтверждения
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Called only by the create dialog, which registers this activity as its positive
        // listener. It reads dialogView, the field last set by the create or rename case, so it
        // depends on the create case having inflated that view before the dialog was shown.
        EditText newRosterEditText = dialogView.findViewById(R.id.newRosterNameTextEdit);
        String rosterName = newRosterEditText.getText().toString();
        // An empty name does nothing and the dialog just closes; otherwise the roster is created,
        // the returned message is shown, and the new roster is opened.
        if(!rosterName.equals("")) {
            String out = rosterDb.createRoster(rosterName);
            Toast.makeText(this, out, Toast.LENGTH_SHORT).show();

            Intent createRosterCardIntent = new Intent(this, ArmyListContainerActivity.class);
            // The roster is loaded back from the database by name and passed whole under the extra
            // key current_roster_name.
            RosterCard roster = rosterDb.loadRoster(rosterName);
            createRosterCardIntent.putExtra("current_roster_name", roster); //передача ростера в другое активити
            startActivity(createRosterCardIntent);
        }
    }

    //нажатие на кнопки
    @Override
    public void onClick(View view) {
        // Cases that end with break leave a dialog in this variable for the show call at the end;
        // cases that start an activity or show their own dialog return early.
        AlertDialog dialog;

        switch (view.getId()){
            case R.id.selectRosterOkBtn: {
                Intent intent = new Intent(this, ArmyListContainerActivity.class);

                // Takes the name from the selected row's text view rather than from the cursor;
                // loadRosters keeps this button disabled while the list is empty.
                TextView rosterNameText = rosterSpinner.getSelectedView().findViewById(R.id.rosterNameBody);
                String selectedRosterName = rosterNameText.getText().toString();
                RosterCard selectedRoster = rosterDb.loadRoster(selectedRosterName);

                intent.putExtra("current_roster_name", selectedRoster); //передача ростера в другое активити
                startActivity(intent);
                return;
            }

            case R.id.renameRosterBtn: {
                // The old name is captured now, so the rename targets the roster that was selected
                // when the dialog opened even if the selection changes later.
                TextView rosterNameText = rosterSpinner.getSelectedView().findViewById(R.id.rosterNameBody);
                String oldName = rosterNameText.getText().toString();

                dialog = new AlertDialog.Builder(MainActivity.this).create();
                dialog.setTitle(getString(R.string.main_dialog_enter_new_roster_name));
                LayoutInflater renameRosterInflater = getLayoutInflater();
                // Overwrites the shared dialogView field; the rename lambda uses the local
                // EditText captured here instead of the field.
                dialogView = renameRosterInflater.inflate(R.layout.dialog_create_roster, null);

                EditText newRosterNameTextEdit = dialogView.findViewById(R.id.newRosterNameTextEdit);
                // Applies the same character filter used when creating a roster, so renamed
                // rosters follow the same naming rule.
                newRosterNameTextEdit.setFilters(new InputFilter[]{nameFilter});

                dialog.setView(dialogView);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.OK_button),
                        (dialog1, which) -> renameRoster(newRosterNameTextEdit, oldName, dialog1, which));

                dialog.show();
                return;
            }

            case R.id.deleteRosterBtn:
            {
                dialog = new AlertDialog.Builder(MainActivity.this).create();

                TextView rosterNameText = rosterSpinner.getSelectedView().findViewById(R.id.rosterNameBody);
                String rosterName = rosterNameText.getText().toString();

                // The title is the confirmation text with the roster name and a question mark
                // appended.
                dialog.setTitle(getString(R.string.main_dialog_sure_to_delete) + rosterName + "?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.btn_delete),
                        (dialog1, which) -> deleteRoster(rosterName, dialog1, which));
                // Copied to an effectively final local so the negative button's lambda can
                // reference the dialog.
                AlertDialog deleteDialog = dialog;
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel_button),
                        (dialog12, which) -> deleteDialog.cancel());
                break;
            }

            case R.id.createRosterBtn: {
                dialog = new AlertDialog.Builder(MainActivity.this).create();
                dialog.setTitle(getString(R.string.main_dialog_enter_roster_name_title));

                LayoutInflater createRosterCardLayoutInflater = getLayoutInflater();
                // This inflated view is what onClick(DialogInterface) later reads the entered name
                // from.
                dialogView = createRosterCardLayoutInflater.inflate(R.layout.dialog_create_roster, null);
                EditText newRosterEditText = dialogView.findViewById(R.id.newRosterNameTextEdit);
                newRosterEditText.setFilters(new InputFilter[]{nameFilter});

                dialog.setView(dialogView);
                // Passes this activity as the listener, which routes the OK press to
                // onClick(DialogInterface, int).
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK_button), this);
                break;
            }

            case R.id.exportRosterBtn:
                // With permission, export starts with the overwrite check; without it, the request
                // with code 1 makes onRequestPermissionsResult retry the export after a grant.
                if( hasWriteStoragePermission() ){
                    exportRoster(false);
                }else{
                    requestWritePermission();
                }
                return;

            case R.id.importRosterBtn:
                // Handles its own permission check and opens the file picker directly once reading
                // is allowed.
                requestImportPermission();
                return;

            case R.id.changeRosterBtn:
                // Opens the spinner's drop-down list as if the spinner itself had been tapped.
                rosterSpinner.performClick();
                return;

            case R.id.mainActBackToBattleBtn:{
                String bondRosterName = session.getBattleRosterName();
                // Loads the roster the running battle is bound to by the name stored in the
                // session and opens the battle log with it.
                RosterCard roster = rosterDb.loadRoster(bondRosterName);

                Intent rosterLogIntent = new Intent(this, BattleLogActivity.class);
                rosterLogIntent.putExtra("current_roster_name", roster);
                startActivity(rosterLogIntent);

                return;
            }

            case R.id.mainActCancelBattleBtn: {
                dialog = new AlertDialog.Builder(MainActivity.this).create();

                dialog.setTitle(getString(R.string.main_dialog_cancel_title));
                dialog.setMessage(getString(R.string.main_dialog_cancel_warning));
                AlertDialog cancelDialog = dialog;
                // Confirming clears the battle state from the session and drops the temporary
                // table, then calls onResume directly so the panels swap back to roster selection
                // at once.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.main_dialog_exit_btn),
                        (dialog13, which13) -> {
                            //удаление данных из сесси
                            session.resetBattleState();
                            rosterDb.dropTempTable();
                            cancelDialog.dismiss();
                            onResume();
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel_button),
                        (dialog1, which1)-> cancelDialog.dismiss());
                break;
            }
            default:return;
        }
        // Shared by the delete, create and cancel-battle cases, which only build their dialogs.
        dialog.show();
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; it does not request anything.
     */
    public final boolean hasWriteStoragePermission(){
        //текущие проверка на разрешение записи в хранилище
        int res = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //если разрешения необходимо запросить
        if( res == PackageManager.PERMISSION_GRANTED ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Request code 1 marks an export, so a grant leads back to exportRoster(false).
     */
    public final void requestWritePermission(){
        //если разрешения необходимо запросить (код запроса экспорта - 1)
        if(!hasWriteStoragePermission()){
            ActivityCompat.requestPermissions( MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        }
    }

    /**
     * When reading is already allowed, opens the system document picker; otherwise requests
     * READ_EXTERNAL_STORAGE with code 2, and after a grant onRequestPermissionsResult calls this
     * method again, which then opens the picker.
     */
    public final void requestImportPermission(){
        //текущие проверка на разрешение чтения в хранилище
        int res = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //если разрешения необходимо запросить
        if( res == PackageManager.PERMISSION_GRANTED ){

            //создание интента (в андроиде вот так вот по-звездному открываем стандартное меню файлов)
            Intent importIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            importIntent.addCategory(Intent.CATEGORY_OPENABLE);
            importIntent.setType("*/*");

            //запускаем стандартное меню файлов и ждём, чтоб пользователь выбрал файл
            startActivityForResult(importIntent, 1);

        }else{
            //если разрешения необходимо запросить (код запроса импорта - 2)
            if(res != PackageManager.PERMISSION_GRANTED){
                // The result comes back through onRequestPermissionsResult with code 2.
                ActivityCompat.requestPermissions( MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2
                );
            }
        }
    }

    /**
     * Запрос к диалоговому окну операции экспорта списка
     * @see RosterFileManager#exportRoster()
     * @param withoutCheck экспорт без проверки существования файла
     */
    public final void exportRoster(boolean withoutCheck){
        //создания класса с командами работы с файлами
        boolean writable = true;
        // The file manager gets the activity context, this activity as its callback and the
        // selected roster before any file is touched.
        RosterFileManager rosterFileManager;

        rosterFileManager = new RosterFileManager(MainActivity.this );
        rosterFileManager.indentation = this;

        // Reads the roster name from the selected row, so export relies on loadRosters having
        // disabled this path when the list is empty.
        TextView rosterNameText = rosterSpinner.getSelectedView().findViewById(R.id.rosterNameBody);
        String rosterName = rosterNameText.getText().toString();
        rosterFileManager.roster = rosterDb.loadRoster(rosterName);

        //проверка на состояние sd-карты
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // If storage is not mounted, only a log entry is written and nothing is exported or
            // shown to the user.
            Log.d("fileLog", "SD-карта не доступна: " + Environment.getExternalStorageState());
            writable = false;
        }

        //если хранилище, куда мы пишем, нормально смонтировано
        if(writable){
            // When withoutCheck is false, the target file is opened and a single character is read
            // to see if it already exists; success shows the overwrite prompt and returns without
            // exporting. A missing file makes FileInputStream throw, and the catch block exports
            // straight away. With withoutCheck true the check is skipped and the file is written.
            try {
                //если нужна проверка существования файла
                if(!withoutCheck) {
                    //попытка прочитать файл
                    FileInputStream fileInputStream = new FileInputStream(rosterFileManager.getRosterFile());
                    // Reading one character into a one-element buffer is enough to prove the file
                    // can be opened; its content is not used.
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                    char[] inputBuffer = new char[1];
                    inputStreamReader.read(inputBuffer);
                    inputStreamReader.close();

                    //если успешно
                    //диалог перезаписи файла
                    if (rosterFileManager.indentation != null) {
                        ((MainActivity) rosterFileManager.indentation).showImportDialog();
                    }
                    // Export waits for the user: the overwrite dialog calls exportRoster(true) on
                    // confirmation.
                    return;
                }
                // Reached only when withoutCheck is true, meaning the user has already confirmed
                // overwriting.
                rosterFileManager.exportRoster();
            } catch (IOException e) {
                //если такого файла не существует
                rosterFileManager.exportRoster();
            }
        }
    }

    /**
     * Диалоговое окно подтверждения перезаписи файла во время экпорта
     * @see RosterFileManager#exportRoster()
     */
    public void showImportDialog(){
        // Despite its name, this is the overwrite confirmation shown by exportRoster when the
        // target file already exists.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        AlertDialog dialog = dialogBuilder.create();

        dialog.setTitle(R.string.main_dialog_import_roster_title);

        //формируем текст диалогового окна
        Resources res = this.getResources();
        String message = res.getString(R.string.main_dialog_import_roster_body);
        dialog.setMessage(message);

        //кнопки диалогового служащего подтверждением
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.OK_button),
                (dialog1, which)->{
                    // Permission is checked again because it may have been revoked while the
                    // dialog was open; on success export runs with withoutCheck set so the prompt
                    // does not repeat.
                    if( hasWriteStoragePermission() ){
                        exportRoster(true);
                    }else{
                        requestWritePermission();
                    }
                }
        );

        //кнопка отмены
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel_button),
                (dialog13, which13) -> dialog.dismiss());

        // Cancelling only dismisses the dialog and leaves the existing file untouched.
        dialog.show();
    }

    /**
     * Only the first grant result is checked, since each request here asks for a single
     * permission. A denial or an empty result does nothing, so the user must press the button
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //пустой массив результатов - запрос прерван
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
            // Code 1 repeats the export with the existence check; code 2 reruns
            // requestImportPermission, which now finds reading allowed and opens the picker. Other
            // codes are ignored.
            switch (requestCode){
                //экспорт
                case 1:
                    exportRoster(false);
                    break;
                //импорт
                case 2:
                    requestImportPermission();
                    break;
            }
        }
    }

    /**
     * Handles the document picker result; any result other than RESULT_OK, such as a cancelled
     * picker, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            RosterFileManager fileManager = new RosterFileManager(this);
            // The picked document's Uri; only its path string is used below.
            Uri path = data.getData();

            // The path of a document Uri often has a storage prefix before a colon.
            String pathString = path.getPath();

            //проверка на состояние sd-карты
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Log.d("fileLog", "SD-карта не доступна: " + Environment.getExternalStorageState());
                // Shows the storage state in a long toast as well as in the log, and no import is
                // started.
                Toast.makeText(fileManager.context,
                        "SD-карта не доступна: " + Environment.getExternalStorageState(),
                        Toast.LENGTH_LONG).show();
            }else {
                String filePath = pathString.substring(pathString.indexOf(":") + 1);
                // ImportTask is an inner class of RosterFileManager, so it is created through that
                // instance and stored on it before execute starts the import with the path.
                fileManager.importTask = fileManager.new ImportTask();
                fileManager.importTask.execute(filePath);
            }

            //задержка
            try {
                // Blocks the main thread for 100 ms before the list is reloaded; loadRosters does
                // not otherwise wait for the import task.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reloads even when storage was unmounted and no import ran, so the list is refreshed
            // either way.
            loadRosters();
        }
    }

    /**
     * Переименования ростера
     * @param newRosterEditText поле ввода нового имени в диалоговом окне
     * @param oldName изначальное имя ростера
     */
    public void renameRoster(EditText newRosterEditText, String oldName, DialogInterface dialog1, int which){
        // Runs from the rename dialog's OK button; an empty name only shows an error toast and
        // leaves the database unchanged.
        String newName = newRosterEditText.getText().toString();
        String anwer;

        //если поле ввода не пустое
        if(!newName.equals("")) {

            //запрос на проверку существует ли такой ростер
            RosterDatabase mainDb = rosterDb;
            // Looks for an existing roster with the new name, so a rename can never create a
            // duplicate name in list_rosters. Renaming to the same name also counts as a duplicate
            // and is rejected.
            SQLiteDatabase db = mainDb.getReadableDatabase();
            Cursor cursor = db.query(
                            "list_rosters",
                            new String[]{"roster_name"},
                            "roster_name= ?",
                            new String[]{newName},
                                null, null, null
                            );

            //если не существует
            if (cursor.getCount() == 0) {
                //переименование ростера в базе данных
                SQLiteDatabase updateDb = mainDb.getWritableDatabase();
                // Only the roster_name column of the row matching the old name is changed.
                ContentValues cv = new ContentValues();
                cv.put("roster_name", newName);

                updateDb.update("list_rosters", cv,"roster_name= ?", new String[]{oldName});

                // Message strings are read through the database helper's context field rather than
                // this activity.
                anwer = mainDb.context.getString(R.string.message_ok_rename_roster);
            } else {
                //если такой ростер уже существует
                anwer = mainDb.context.getString(R.string.message_error_create_roster);
            }

            // The cursor is closed before the spinner is rebuilt, whichever branch ran.
            cursor.close();
            loadRosters();
            Toast.makeText(this, anwer, Toast.LENGTH_SHORT).show();

        }else{
            Toast.makeText(MainActivity.this, R.string.main_dialog_error_empty_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Удаление ростера и его таблицы с карточками
     * @param rosterName удаляемый ростер
     * @see RosterDbHelper#getRosterTableName(String) имя таблицы ростера в базе данны
     */
    public void deleteRoster(String rosterName, DialogInterface dialog1, int which){
        //удаление ростра: из базы данных и отображения
        RosterDatabase db = rosterDb;
        // The card table's name is derived from the roster name before the row is deleted.
        String rosterTable = db.getRosterTableName(rosterName);

        //удаление ростра из таблицы с данными ростеров
        db.getWritableDatabase().delete("list_rosters", "roster_name= ?", new String[]{rosterName});
        //удаление таблицы с карточками рстера
        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + rosterTable);

        // Reloading after the delete updates the spinner and, when the last roster was removed,
        // disables the buttons that need a selection.
        Toast.makeText(MainActivity.this, db.context.getString(R.string.db_message_delete) + rosterName, Toast.LENGTH_SHORT).show();
        loadRosters();
    }

    //! - - - - - - - оценка программы - - - - - - -
    public void handleReviewResult(ReviewManager manager, Task<ReviewInfo> request) {
        // When the request is not successful, nothing is shown and no message reaches the user.
        if (request.isSuccessful()) {
            // The ReviewInfo from the finished request is what launchReviewFlow needs to show the
            // review window over this activity.
            ReviewInfo reviewInfo = request.getResult();

            //запуск окна отзыва
            Task<Void> resultTask = manager.launchReviewFlow(this, reviewInfo);

            //результат окна отзыва не обрабатывается
            // The listener is empty, so the outcome of the review window has no effect on the app.
            OnCompleteListener<Void> completeListener = given -> {};
            // The empty listener is attached on the main thread, matching the request listener in
            // onCreate.
            Executor executor = TaskExecutors.MAIN_THREAD;
            resultTask.addOnCompleteListener(executor, completeListener);
        }
    }
}
