/*
 * A JavaFX desktop window for viewing, enabling and disabling the instruments in two
 * reference-data files: one for contracts/securities and one for currency. Each file is read and
 * written through its own FeedRefDataManager and held in memory as a map keyed by token. The
 * searches fill one shared TreeTableView root with Updater rows and keep the row total in
 * countOfRows, which the Save button and the header check box use as the number of rows to walk;
 * each search clears both first. Check-box edits flow into the Updater objects, and Save copies
 * them by token into the in-memory map, which its manager then writes back to the file. A second
 * window edits the config.properties file whose path NormalBroadcastPublisher holds, and the main
 * page mirrors those pairs in a label grid that is refreshed after each save. Admin users also get
 * buttons that regenerate the reference files off the JavaFX thread.
 */
package com.belremex.adaptor.nse.md.broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstFeedUI extends Application {

	/**
	 * Default relative paths with Windows separators, used only when the SettingsFilePath system
	 * property is absent or empty; one path selects the contracts/securities file and the other
	 * the currency file.
	 */
	String refDataFilePath = "..\\conf\\RefData.txt";
	String refDataCurrFilePath = "..\\conf\\RefData_Curr.txt";
	{
		// the settings folder, as FeedBroadcaster and the publishers read it
		String settingsFilePath = System.getProperty("SettingsFilePath");
		// Java runs field initializers and instance initializer blocks in source order, so this
		// block must stay above the manager fields. getManager and getManagerCurr read these paths
		// when the fields below are initialized, and moving this block lower would leave them on
		// the defaults. It also repoints the shared config path before any properties are loaded.
		if (settingsFilePath != null && !settingsFilePath.isEmpty()) {
			refDataFilePath = settingsFilePath + "/conf/RefData.txt";
			refDataCurrFilePath = settingsFilePath + "/conf/RefData_Curr.txt";
			NormalBroadcastPublisher.PROPERTIES_FILE_PATH = settingsFilePath + "/conf/config.properties";
		}
	}

	/**
	 * Each of these four initializers depends on the one before it: the managers must exist before
	 * getMap and getMapCurr call loadRefData on them. Both files are therefore read once, when the
	 * application object is built. The maps are later replaced whole after a regeneration and
	 * changed in place by Save.
	 */
	FeedRefDataManager manager = getManager();
	FeedRefDataManager managerCurr = getManagerCurr();
	Map<Integer, FeedRefData> map = getMap();
	Map<Integer, FeedRefData> mapCurr = getMapCurr();
	Logger log = LoggerFactory.getLogger(FirstFeedUI.class);
	File image = new File("..\\conf\\smc.png");
	Image icon = new Image("file:///"
			+ image.getAbsolutePath().replace("\\", "/"));
	/**
	 * Stylesheet for the settings window, also resolved against the working directory.
	 */
	File secondcss = new File("resources/Second.css");

	/**
	 * Next grid row shared by createFeedPropertyGrid and createFeedSettingsScene; each of them
	 * resets it to zero before laying out properties.
	 */
	int countOfProperties = 0;
	TreeTableView<Updater> treeTableView;
	/**
	 * Hidden root of the result table; every search adds its rows as direct children, so row index
	 * i in the view is child i of this item.
	 */
	final TreeItem<Updater> root = new TreeItem<Updater>();
	/**
	 * Scratch reference to the last row built by a search; each search overwrites it.
	 */
	TreeItem<Updater> root1 = null;
	/**
	 * Number of rows currently in the table. saveRefData and the select-all check box loop from 0
	 * up to this value, so it must match root's child count after every search.
	 */
	int countOfRows;
	/**
	 * Expiry picked at the last Search click, or null when the picker is empty.
	 */
	LocalDate date1 = null;

	/**
	 * One Properties instance shared by the property grid, the settings window and the save
	 * handler. Each load merges the file into it, so keys stay in it across loads.
	 */
	Properties prop = new Properties();
	private Calendar cal = Calendar.getInstance();
	String slash = ("/");
	/**
	 * Main-page grid of property labels; createFeedPropertyGrid fills it once in start, and
	 * updatePropertyFileDataOnGrid later changes its labels in place.
	 */
	GridPane feedPropertyGridUI = createCustomGrid();
	/**
	 * Keys edited in the settings window, mapped to their new text; cleared whenever that window
	 * is opened.
	 */
	HashMap<String, String> updatedValuesMap = new HashMap<String, String>();
	/**
	 * Row-count text shown under the table; fetchCountOfRows replaces its text.
	 */
	Text textCountOfRows = createcountOfRowsTextBox();

	/**
	 * Sets up a console log4j configuration before JavaFX launches the application; launch returns
	 * only when the application exits.
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		launch(args);
	}

	/**
	 * JavaFX calls this when the application exits, normally after the last window closes;
	 * System.exit then ends the JVM, so any other threads started from start stop with it.
	 */
	public void stop() {
		log.info("Going to shutdown the service");
		System.exit(0);
	}

	/**
	 * Builds every control once, shows the main page, and wires the menu items. Each menu item
	 * swaps in a new Scene that reuses those same controls. Adding a node to a new parent removes
	 * it from its old one, so the shared menu bar, rows and table simply move between scenes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void start(Stage primaryStage) throws Exception {

		log.info("Going to start the service");
		// Resets the count and the table so the search page opens empty.
		countOfRows = 0;
		fetchCountOfRows(countOfRows);
		root.getChildren().clear();
		GridPane grid = createCustomGrid();
		grid.setStyle("-fx-background-color: #fff5ee");
		Label searchIn = new Label("Search In");
		searchIn.setFont(new Font("Arial", 17));

		// These factories add each control to grid at a fixed column, but the later addAll calls
		// into the HBoxes move them out again, so the grid positions do not last.
		Label symbollabel = createSymbolLabel(grid);
		Label expirylabel = createExpiryLabel(grid);
		Label callputlabel = createCallPutLabel(grid);
		Label strikepricelabel = createStrikePriceLabel(grid);
		ComboBox searchInCombo = createSearchInCombo(grid);
		ComboBox callputcomboValue = createCallPutCombo(grid);
		ComboBox instrumentNameCombo = createInstrumentNameCombo();
		DatePicker datePicker = createDatePicker(grid);
		TextField symbolText = createSymbolText(grid);
		TextField strikePriceText = createStrikePriceText(grid);
		// Shows the path of the symbol-list file picked with the browse button; searchRefData
		// reads its text.
		TextField symbolfilePathText = new TextField();

		Button searchButton = createSearchButton(searchInCombo, symbolText,
				datePicker, callputcomboValue, strikePriceText,
				instrumentNameCombo, symbolfilePathText);
		Button enabledContractsSearchButton = createEnabledContractsSearchButton(searchInCombo);
		Button saveButton = createSaveButton(searchInCombo);
		Button editFeedSettingsButton = createEditFeedSettinsButton();
		Button resetButton = createResetButton(symbolText, datePicker,
				callputcomboValue, instrumentNameCombo, strikePriceText,
				symbolfilePathText);
		// The columns are created before the table so that createTreeTableView can add them in
		// display order.
		TreeTableColumn<Updater, String> instrumentnamecol = createInstrumentnamecol();
		TreeTableColumn<Updater, String> ordersymbolcol = createOrderSymbolcol();
		TreeTableColumn<Updater, String> expirycol = createExpiryCol();
		TreeTableColumn<Updater, String> optiontypecol = createOptionTypecol();
		TreeTableColumn<Updater, String> strikepricecol = createStrikePriceCol();
		TreeTableColumn<Updater, String> instrumentAlias = createInstrumentAliasCol();
		TreeTableColumn<Updater, Boolean> enabledcol = createEnabledCol();
		createTreeTableView(instrumentnamecol, ordersymbolcol, expirycol,
				optiontypecol, strikepricecol, enabledcol, instrumentAlias);

		MenuBar menuBar = new MenuBar();
		menuBar.setMinSize(900, 25);
		Menu file = new Menu("Feed and Contracts/Security");
		MenuItem searchContracts = new MenuItem("Search Contract and Securtiy");
		MenuItem mainPage = new MenuItem("Main Page");
		MenuItem generateRefData = new MenuItem("Generate Ref Data");

		log.info("user:" + System.getProperty("user"));

		// The Generate Ref Data item is added only when the user system property equals admin,
		// ignoring case; otherwise the regeneration buttons cannot be reached.
		if (System.getProperty("user") != null
				&& System.getProperty("user").equalsIgnoreCase("admin")) {
			file.getItems()
			.addAll(mainPage
					, searchContracts, generateRefData);
		} else {
			file.getItems()
			.addAll(mainPage ,
		  searchContracts);
		}
		log.info("Loading using the user system property");

		menuBar.getMenus().addAll(file);

		// Throws IOException if the config properties file cannot be opened, which aborts start
		// before the window is shown.
		GridPane feedPropertyGrid = createFeedPropertyGrid();
		VBox mainvbox = createVBox();

		HBox hb = createCustomHBox();
		HBox hb2 = createCustomHBox();
		HBox hb3 = createCustomHBox();
		mainvbox.getChildren()
				.addAll(menuBar, feedPropertyGrid, editFeedSettingsButton);

		hb.getChildren()
				.addAll(searchIn, searchInCombo, symbollabel, symbolText,
						expirylabel, datePicker, callputlabel,
						callputcomboValue, strikepricelabel, strikePriceText,
						searchButton);

		hb2.getChildren().addAll(enabledContractsSearchButton,
				instrumentNameCombo);
		hb3.getChildren().addAll(saveButton);

		// Adds the browse button and path field to hb2 after the enabled-data controls, so the
		// reset button appended next ends up last in that row.
		createBrowseSymbolFileButton(primaryStage, hb2, symbolfilePathText);
		hb2.getChildren().add(resetButton);

		Scene scene = new Scene(grid, 975, 800);
		primaryStage.getIcons().add(icon);
		grid.getChildren().addAll(mainvbox);
		primaryStage.setScene(scene);
		primaryStage.setTitle("FIRST FEED");
		primaryStage.show();

		// Rebuilds the main page around the same property grid and edit button; the grid's values
		// are reloaded only after a settings save, not here.
		mainPage.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				VBox mainvPageVbox = createVBox();
				GridPane grid = createCustomGrid();
				mainvPageVbox.getChildren().addAll(menuBar, feedPropertyGrid,
						editFeedSettingsButton);
				Scene scene = new Scene(grid, 975, 800);
				grid.getChildren().addAll(mainvPageVbox);
				grid.setStyle("-fx-background-color: #fff5ee");
				primaryStage.setScene(scene);
				primaryStage.show();

			}
		});

		// Switching to the search page clears earlier results and resets the shown count to zero,
		// so Save and select-all do not act on rows left from a previous visit.
		searchContracts.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				countOfRows = 0;
				fetchCountOfRows(countOfRows);
				root.getChildren().clear();
				GridPane grid = createCustomGrid();
				VBox vbox = createVBox();
				vbox.getChildren().addAll(menuBar, hb, hb2, treeTableView,
						textCountOfRows, hb3);
				grid.getChildren().addAll(vbox);
				grid.setStyle("-fx-background-color: #fff5ee");
				Scene scene = new Scene(grid, 975, 800);
				primaryStage.setScene(scene);
				primaryStage.show();

			}
		});

		
		// Built once, outside the handler, so the same label, buttons and progress bar are reused
		// each time the page is opened.
		Label generateRefDataLbl = new Label("To Generate Ref Data File, Contract and Security files must be kept in C:/FirstFeed/");
		generateRefDataLbl.setFont(Font.font("Arial", FontWeight.BOLD, 14));
		// A negative progress value makes the bar indeterminate; both generate buttons share this
		// bar and show it while a file is being generated.
		ProgressBar pb = new ProgressBar(-1);
		Button generateRefDataFoCashButton = createGenerateRefDataFoCashButton(
				pb);
		Button generateRefDataCurrencyButton = createGenerateRefDataCurrencyButton(
				pb);
		

		generateRefData.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				VBox vBox = createVBox();
				HBox hBox1 = createCustomHBox();
				HBox hBox2 = createCustomHBox();
				
				hBox1.getChildren().add(generateRefDataLbl);
				hBox2.getChildren().addAll(generateRefDataFoCashButton,
						generateRefDataCurrencyButton, pb);
				// Starts hidden each time the page is opened; the generate handlers show it.
				pb.setVisible(false);

				GridPane grid = createCustomGrid();
				vBox.getChildren().addAll(menuBar, hBox1, hBox2);
				Scene scene = new Scene(grid, 975, 800);
				grid.getChildren().addAll(vBox);
				grid.setStyle("-fx-background-color: #fff5ee");
				primaryStage.setScene(scene);
				primaryStage.show();

			}
		});

		// Initialised only after all the UI wiring above; any exception it throws propagates out
		// of start.
		FeedBroadcaster feedBroadcaster = new FeedBroadcaster();
		feedBroadcaster.init();
	}

	/**
	 * The generation is passed to SwingUtilities.invokeLater, so it runs on the Swing event thread
	 * rather than the JavaFX thread. Results and alerts go back through Platform.runLater, because
	 * the JavaFX controls and the map field are touched only on the JavaFX thread. The outer catch
	 * covers only failures while scheduling; errors during generation are caught inside the
	 * runnable.
	 */
	private Button createGenerateRefDataFoCashButton(ProgressBar pb) {
		Button generateFoCashButton = new Button("Generate FO_Cash RefData");
		generateFoCashButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				try {
					pb.setVisible(true);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// generate FO_Cash & show message once it is done.
							try {
							manager.generateFOCashRefData();
							// Rereads the freshly written file while still off the JavaFX thread,
							// so the swap below is a single field assignment.
							Map<Integer, FeedRefData> generatedMap = getMap();

							Platform.runLater(new Runnable() {
								@Override
								public void run() {								
									// Later searches and saves use the new map; rows already in
									// the table are matched into it by token when Save is pressed.
									map = generatedMap;
									pb.setVisible(false);
									log.info("FO_CASH Ref Data File generation SUCCESSFUL.");

									Alert alert = new Alert(
											AlertType.INFORMATION);
									alert.setTitle("SUCCESS");
									alert.setHeaderText(
											"FO_CASH Ref Data File generation SUCCESSFUL.");
									alert.show();
								}
							});
							} catch (Exception e) {
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										pb.setVisible(false);
										log.error("FO_CASH Ref Data File generation FAILED.");
										Alert alert = new Alert(AlertType.ERROR);
										alert.setTitle("FAILED");
										alert.setHeaderText(
												"FO_CASH Ref Data File generation FAILED.");
										alert.show();
									}
								});
							}
						}
					});
				} catch (Exception e) {
					log.error("FO_CASH Ref Data File generation FAILED.");
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("FAILED");
					alert.setHeaderText(
							"FO_CASH Ref Data File generation FAILED.");
					alert.show();									
				}
			}
		});
		return generateFoCashButton;
	}

	/**
	 * Same flow as the FO_Cash button, but through managerCurr, ending with mapCurr replaced by
	 * the reloaded currency file.
	 */
	private Button createGenerateRefDataCurrencyButton(ProgressBar pb) {
		Button generateCurrencyButton = new Button("Generate Currency RefData");
		generateCurrencyButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				try {
					pb.setVisible(true);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// generate CURRENCY & show message once it is done.

							try {
							managerCurr.generateCurrencyRefData();
							Map<Integer, FeedRefData> generatedMapCurr = getMapCurr();

							
							  Platform.runLater(new Runnable() {
								  @Override 
								  public void run() {
								  mapCurr = generatedMapCurr;
								  pb.setVisible(false);
								  log.info("CURRENCY Ref Data File generation SUCCESSFUL.");
								  
								  Alert alert = new Alert(AlertType.INFORMATION);
								  alert.setTitle("SUCCESS"); alert.setHeaderText(
								  "CURRENCY Ref Data File generation SUCCESSFUL.");
									alert.show();
								  } 
							  });
							 
							} catch (Exception e) {
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										pb.setVisible(false);
										log.error("CURRENCY Ref Data File generation FAILED.");
										Alert alert = new Alert(AlertType.ERROR);
										alert.setTitle("FAILED");
										alert.setHeaderText(
												"CURRENCY Ref Data File generation FAILED.");
										alert.show();
									}
								});
							}
						}
					});
				} catch (Exception e) {
					log.error("CURRENCY Ref Data File generation FAILED.");
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("FAILED");
					alert.setHeaderText(
							"CURRENCY Ref Data File generation FAILED.");
					alert.show();
				}

			}
		});

		return generateCurrencyButton;
	}

	/**
	 * Opens the properties editor in a separate Stage; an IOException while reading the properties
	 * file is only printed and logged, and no window appears.
	 */
	private Button createEditFeedSettinsButton() {
		Button editSettings = new Button("Edit Settings");
		editSettings.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				Stage secondStage = new Stage();
				try {
					// The scene is built first because it needs the stage for its Save, Cancel and
					// Escape handlers, which close that stage.
					Scene settingsScene = createFeedSettingsScene(secondStage);
					createFeedPropertyStage(secondStage, settingsScene);
					secondStage.setScene(settingsScene);
					secondStage.show();
				} catch (IOException e) {
					e.printStackTrace();
					log.info("ERROR : Unable to open feed settings..!!");
				}
			}

		});
		return editSettings;
	}

	/**
	 * Reloads the contracts/securities file and returns copies of the records matching the given
	 * instrument name and order symbol. A strike of "0" or an option type of "" acts as a
	 * wildcard, so ("FUTSTK", "ABC", "0", "") returns every FUTSTK record for ABC. The strike is
	 * compared with the stored value as it is, without the division by 100 used in the table. Each
	 * copy carries the token, enabled flag, expiry, name, option type, symbol and strike.
	 */
	Map<Integer, FeedRefData> getInstrumentAliasData(String instrumentName,
			String orderSymbol, String strikePrice, String optionType)
			throws Exception {

		FeedRefData refData = new FeedRefData();
		Map<Integer, FeedRefData> map = new HashMap();
		map = manager.loadRefData(false);

		Map<Integer, FeedRefData> resultMap = new HashMap();

		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer filetoken = entry.getKey();
			FeedRefData value = entry.getValue();
			String fileInstrumentName = value.getInstrumentName();
			String fileOrderSymbol = value.getOrderSymbol();
			String fileStrikePrice = String.valueOf(value.getStrikePrice());
			String fileOptionType = value.getOptionType();

			if (instrumentName.equals(fileInstrumentName)
					&& orderSymbol.equals(fileOrderSymbol)
					&& (strikePrice.equals(fileStrikePrice)
							|| strikePrice.equals("0"))
					&& (optionType.equals(fileOptionType)
							|| optionType.equals(""))) {

				refData = new FeedRefData();
				refData.setToken(filetoken);
				refData.setEnabled(value.isEnabled());
				refData.setExpiry(value.getExpiry());
				refData.setInstrumentName(fileInstrumentName);
				refData.setOptionType(fileOptionType);
				refData.setOrderSymbol(fileOrderSymbol);
				refData.setStrikePrice(value.getStrikePrice());

				resultMap.put(filetoken, refData);

			}
		}
		System.out.println(resultMap);
		return resultMap;
	}

	/**
	 * Sets the icon, the title and a fixed size on the settings stage; the caller sets the same
	 * scene again afterwards.
	 */
	private void createFeedPropertyStage(Stage feedPropertyStage,
			Scene settingsScene) {
		feedPropertyStage.getIcons().add(icon);
		feedPropertyStage.setTitle("Update Feed Config Properties");
		feedPropertyStage.resizableProperty().setValue(Boolean.FALSE);
		feedPropertyStage.setScene(settingsScene);

	}

	/**
	 * Loads the config properties into prop and lays them out sorted by key, one row per property
	 * starting at row 1, with the name in column 1 and the value in column 7.
	 * updatePropertyFileDataOnGrid later relies on those two columns, and on each row's name label
	 * being added before its value label.
	 */
	private GridPane createFeedPropertyGrid() throws IOException {

		countOfProperties = 0;

		InputStream input = new FileInputStream(
				NormalBroadcastPublisher.PROPERTIES_FILE_PATH);
		
		// load a properties file
		prop.load(input);
		Set<Object> keys = prop.keySet();

		// Using TreeSet to sort properties
		TreeSet<Object> sortedSet = new TreeSet<Object>(keys);
		Iterator<Object> iterator = sortedSet.iterator();
		int numberOfProperty = sortedSet.size();
		while (iterator.hasNext() && countOfProperties < numberOfProperty) {
			countOfProperties++;
			String key = (String) iterator.next();
			Label propertyName = new Label(key);
			propertyName.setFont(Font.font("Arial", FontWeight.BOLD, 12));
			Label propertyValue = new Label(prop.getProperty(key));

			feedPropertyGridUI.add(propertyName, 1, countOfProperties);
			feedPropertyGridUI.add(propertyValue, 7, countOfProperties);

		}
		feedPropertyGridUI.setStyle(
				"-fx-background-color: white; -fx-padding: 40; -fx-border-color: black;");
		feedPropertyGridUI.setMaxSize(450, 100);
		return feedPropertyGridUI;
	}

	/**
	 * Builds the editor scene: one label and one text field per property, sorted by key, each with
	 * a listener that records edits into updatedValuesMap. Only keys whose text changed end up in
	 * the map, and the map is cleared here, so edits from a previously closed window are not
	 * saved. Save and Cancel sit on the row after the last property, and Escape closes the window
	 * without saving.
	 */
	private Scene createFeedSettingsScene(Stage secondStage)
			throws IOException {
		countOfProperties = 0;
		updatedValuesMap.clear();
		GridPane feedSettingGrid = createCustomGrid();
		InputStream input = new FileInputStream(
				NormalBroadcastPublisher.PROPERTIES_FILE_PATH);

		// load a properties file
		prop.load(input);
		Set<Object> keys = prop.keySet();

		// Using TreeSet to sort properties
		TreeSet<Object> sortedSet = new TreeSet<Object>(keys);
		Iterator<Object> iterator = sortedSet.iterator();

		while (iterator.hasNext()) {
			countOfProperties++;
			String key = (String) iterator.next();
			Label propertyName = new Label(key + "  :  ");
			TextField propertyValue = new TextField(prop.getProperty(key));
			feedSettingGrid.add(propertyName, 1, countOfProperties);
			feedSettingGrid.add(propertyValue, 2, countOfProperties);

			// The lambda captures this iteration's key, so each field writes its own property.
			// Typing and then deleting back to the original text still leaves an entry, holding
			// the unchanged value.
			propertyValue.textProperty().addListener(
					(observable, oldValue, newValue) -> {
						try {
							updatedValuesMap.put(key, newValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
		}
		Button saveSettingsButton = createSaveSettingsButton(updatedValuesMap,
				secondStage);
		Button cancelSettingsButton = createCancelSettingsButton(secondStage);

		// The pre-increment puts both buttons on a new row below the last property, for example
		// row 6 when there are five properties.
		feedSettingGrid.add(cancelSettingsButton, 2, ++countOfProperties);
		feedSettingGrid.add(saveSettingsButton, 1, countOfProperties);

		VBox root = new VBox();
		root.setStyle("-fx-background: #FFFFFF;");
		ScrollPane sp = new ScrollPane(feedSettingGrid);

		root.getChildren().addAll(sp);

		Scene settingsScene = new Scene(root, 400, 500);
		// Loaded as a file URL built from the absolute path, with backslashes turned into forward
		// slashes.
		settingsScene.getStylesheets()
				.add("file:///"
						+ secondcss.getAbsolutePath().replace("\\", "/"));

		settingsScene.setOnKeyReleased(keyEvent -> {
			if (keyEvent.getCode() == KeyCode.ESCAPE) {
				secondStage.close();
			}
		});
		return settingsScene;
	}

	private Button createCancelSettingsButton(Stage secondStage) {
		Button cancelSettings = new Button();
		cancelSettings.setText("Cancel");
		cancelSettings.setMaxSize(80, 20);
		cancelSettings.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				secondStage.close();

			}
		});
		return cancelSettings;
	}

	/**
	 * Asks for confirmation, applies every recorded edit to prop, and writes prop to the config
	 * file with Properties.store. That call rewrites the whole file from prop, so comments and
	 * line order in the original file are not kept. After a successful write, the main-page grid
	 * is refreshed and the window closes; on failure, an error alert is shown and the window also
	 * closes. The alert tells the user that the new values reach the feed only after a restart.
	 */
	private Button createSaveSettingsButton(
			HashMap<String, String> updatedValuesMap, Stage secondStage) {
		Button saveSettings = new Button();
		saveSettings.setText("Save");
		saveSettings.setMaxSize(80, 20);
		saveSettings.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("Confirmation Dialog");
				alert.setHeaderText("Are you sure you want to save the changes..?");

				Optional<ButtonType> result = alert.showAndWait();
				// Choosing Cancel leaves prop and the file untouched.
				if (result.get() == ButtonType.OK) {
					try {
						// Opening the stream empties the file immediately, before the new content
						// is stored.
						FileOutputStream out = new FileOutputStream(
								NormalBroadcastPublisher.PROPERTIES_FILE_PATH);
						for (String key : updatedValuesMap.keySet()) {
							String value = updatedValuesMap.get(key);
							prop.setProperty(key, value);
						}
						prop.store(out, null);
						out.close();
						updatePropertyFileDataOnGrid();

						Alert alertInfo = new Alert(AlertType.INFORMATION);
						alertInfo.setTitle("SUCCESS");
						alertInfo.setHeaderText("SUCCESSFUL");
						alertInfo.setContentText(
								"Restart Feed for the changes to take effect..!!");
						alertInfo.showAndWait();
						log.info("SUCCESS : Properties Values Saved");
						secondStage.close();

					} catch (Exception e) {
						Alert alertError = new Alert(AlertType.ERROR);
						alertError.setTitle("FAILURE");
						alertError.setHeaderText("FAILURE");
						alertError.setContentText(
								"Property Values unable to save in Property File..!!");
						alertError.showAndWait();
						log.info("ERROR : Properties Values Not Saved");
						secondStage.close();

					}
				} else {
					alert.close();
				}

			}
		});
		return saveSettings;
	}

	/**
	 * Picks the map from the Search In value, copies the table's check-box states into it with
	 * saveRefData, and has the matching manager rewrite its file. Any value other than Currency,
	 * including the default Contract/Security, goes to the contracts/securities file.
	 */
	private Button createSaveButton(ComboBox searchInCombo) {
		Button saveButton = new Button("SAVE");
		saveButton.setFont(Font.font("Arial", FontWeight.BOLD, 16));
		saveButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				String searchInComboValue = (String) searchInCombo.getValue();
				if (searchInComboValue.equals("Currency")) {
					mapCurr = saveRefData(mapCurr);
					managerCurr.updateRefDataFile(mapCurr);
				} else {
					map = saveRefData(map);
					manager.updateRefDataFile(map);
				}

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.setTitle("SUCCESS");
				alert.setHeaderText("VALUES UPDATED");
				alert.setContentText(
						"Restart Feed for the changes to take effect..!!");
				alert.showAndWait();
			}

		});
		return saveButton;
	}

	/**
	 * Walks the first countOfRows table rows and, for each row whose token is a key of map, copies
	 * the row's enabled flag into that record. Records are changed in place and the same map is
	 * returned; tokens absent from the map are skipped. Row 0 is the first result because the
	 * table root is hidden.
	 */
	public Map<Integer, FeedRefData> saveRefData(
			Map<Integer, FeedRefData> map) {

		for (int i = 0; i < countOfRows; i++) {
			TreeItem<Updater> root1 = treeTableView.getTreeItem(i);
			Updater updater = (Updater) root1.getValue();
			Boolean enabled = updater.getEnabled();
			Integer token = updater.getTokenValue();
			if (map.containsKey(token)) {
				FeedRefData value = map.get(token);
				Boolean enabledInFile = value.isEnabled();
				// A flag is written only when it differs, so a record is left untouched when
				// nothing changed.
				if (!enabledInFile.equals(enabled)) {
					value.setEnabled(enabled);
				}

			}

		}
		return map;
	}

	/**
	 * Reads every search field at click time and passes them to searchRefData. The table is
	 * cleared first, so a search that matches nothing leaves it empty. IO and date-parse failures
	 * are only printed.
	 */
	private Button createSearchButton(ComboBox searchInCombo,
			TextField symboltext, DatePicker datePicker, ComboBox callputcombo,
			TextField strikepricetext, ComboBox instrumentNameCombo,
			TextField symbolfilePathText) {
		Button searchContractButton = new Button("Search");
		searchContractButton.setFont(Font.font("Arial", FontWeight.BOLD, 14));
		searchContractButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				root.getChildren().clear();

				String searchInComboValue = (String) searchInCombo.getValue();
				String symbol = symboltext.getText();
				date1 = datePicker.getValue();
				String option = (String) callputcombo.getValue();
				String strikePrice = strikepricetext.getText();
				String instrumentName = (String) instrumentNameCombo
						.getValue();
				String symbolFilePathValue = symbolfilePathText.getText();

				try {
					searchRefData(searchInComboValue, symbol, date1, option,
							strikePrice, instrumentName , symbolFilePathValue);
				} catch (IOException | ParseException e) {
					e.printStackTrace();
				}

			}
		});

		return searchContractButton;
	}

	/**
	 * Chooses one search from the filled fields, checked in this order: symbol with expiry (then
	 * narrowed by option and strike), instrument with expiry, instrument alone, symbol file with
	 * expiry, symbol file alone. The first group that applies wins, so when symbol, expiry and
	 * instrument are all filled, the instrument is ignored. A symbol without an expiry falls
	 * through to the instrument and file checks; if none of them apply, an error alert asks for
	 * symbol and expiry.
	 */
	@SuppressWarnings("unchecked")
	private void searchRefData(String searchInValueSelected,
			String symbolSelected, LocalDate expirySelected,
			String optionSelected, String strikePriceSelected,
			String instrumentNameSelected, String symbolFilePathValue)
					throws IOException, ParseException {

		countOfRows = 0;
		fetchCountOfRows(countOfRows);

		// dateToExpiry produces the same digit form that the searches compare with each record's
		// expiry string.
		String expirySelectedString = null;
		if (expirySelected != null) {
			expirySelectedString = dateToExpiry(expirySelected);
		}

		if (symbolSelected != null && !symbolSelected.isEmpty()
				&& expirySelectedString != null) {

			// An empty option, which the combo offers and Reset selects, counts as not chosen. For
			// example, symbol ABC with an expiry, option CE and an empty strike leads to
			// getSearchOnOption.
			if ((optionSelected != null && !optionSelected.isEmpty())
					&& !strikePriceSelected.isEmpty()) {

				if (searchInValueSelected.equals("Currency")) {
					getSearchOnOptionStrike(mapCurr, symbolSelected,
							expirySelectedString, optionSelected,
							strikePriceSelected);
				} else {
					getSearchOnOptionStrike(map, symbolSelected,
							expirySelectedString, optionSelected,
							strikePriceSelected);
				}

			} else if (optionSelected != null && !optionSelected.isEmpty()) {

				if (searchInValueSelected.equals("Currency")) {
					getSearchOnOption(mapCurr, symbolSelected,
							expirySelectedString, optionSelected);
				} else {
					getSearchOnOption(map, symbolSelected, expirySelectedString,
							optionSelected);
				}

			} else if (!strikePriceSelected.isEmpty()) {

				if (searchInValueSelected.equals("Currency")) {
					getSearchOnStrike(mapCurr, symbolSelected,
							expirySelectedString, strikePriceSelected);
				} else {
					getSearchOnStrike(map, symbolSelected, expirySelectedString,
							strikePriceSelected);
				}

			} else {
				if (searchInValueSelected.equals("Currency")) {
					getSearch(mapCurr, symbolSelected, expirySelectedString);
				} else {
					getSearch(map, symbolSelected, expirySelectedString);
				}
			}

		} else if (instrumentNameSelected != null
				&& !instrumentNameSelected.isEmpty()
				&& expirySelectedString != null) {
			if (searchInValueSelected.equals("Currency")) {
				getSearchOnInstrumentExpiry(mapCurr, instrumentNameSelected,
						expirySelectedString);
			} else {
				getSearchOnInstrumentExpiry(map, instrumentNameSelected,
						expirySelectedString);
			}

		} else if (instrumentNameSelected != null
				&& !instrumentNameSelected.isEmpty()) {
			if (searchInValueSelected.equals("Currency")) {
				getSearchOnInstrument(mapCurr, instrumentNameSelected);
			} else {
				getSearchOnInstrument(map, instrumentNameSelected);
			}
		}else if (!(symbolFilePathValue.isEmpty()) 
				&& symbolFilePathValue != null && expirySelectedString != null) {
			if (searchInValueSelected.equals("Currency")) {
				
				getSearchOnSymbolFileExpiry(mapCurr, symbolFilePathValue
						,expirySelectedString);
			} else {
				getSearchOnSymbolFileExpiry(map, symbolFilePathValue
						,expirySelectedString);
			}
		}else if (!(symbolFilePathValue.isEmpty()) 
				&& symbolFilePathValue != null ) {
			if (searchInValueSelected.equals("Currency")) {
				
				getSearchOnSymbolFile(mapCurr, symbolFilePathValue);
			} else {
				getSearchOnSymbolFile(map, symbolFilePathValue);
				
			}
        
		}else {
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText("INCOMPLETE FIELDS");
			alert.setContentText("SYMBOL and expiry is compulsary..!!");
			alert.showAndWait();

		}
	}

	/**
	 * Reads the chosen file one symbol per line, lowercased into a set. It shows every record
	 * whose lowercased order symbol is in the set and whose expiry string equals the selected one
	 * exactly. Unlike getSearch, a stored expiry of 0 does not match here, and the expiry is shown
	 * unformatted. Rows are added to countOfRows, which searchRefData has already reset; a file
	 * with no lines shows an error alert instead.
	 */
	private void getSearchOnSymbolFileExpiry(Map<Integer, FeedRefData> map,
			String symbolFilePathValue
            ,String expirySelectedString) throws IOException {
		Path file = Paths.get(symbolFilePathValue);
		if(file == null) { 
			log.error("File not found:  " + symbolFilePathValue);
		} else {
			Set<String> symbolList = new HashSet<String>();
			int counter = 0;
			Charset charset = StandardCharsets.UTF_8;
			try (BufferedReader reader = Files.newBufferedReader(file, charset)){	
				String element = null;
				while ((element = reader.readLine()) != null) {
					symbolList.add(element.toLowerCase());
					// Counts lines, not distinct symbols, so a file holding only duplicate or
					// blank lines still counts as non-empty.
					counter++;
				}
				log.info("Number of elements in symbol list :  " + counter);
				log.info("Initiating search on symbols : " + symbolList);
				
			}
			if(counter ==0 ) {
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText("NO SYMBOLS IN FILE, ADD SYMBOLS TO SEARCH..!!");
				alert.showAndWait();
			}else { 
				for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
					Integer token = entry.getKey();
					FeedRefData value = entry.getValue();
					String instrumentName = value.getInstrumentName();
					String orderSymbol = value.getOrderSymbol();
					String strikePrice = String.valueOf(value.getStrikePrice());
					if (strikePrice != null && !strikePrice.isEmpty()) {
						int strikePriceInt = value.getStrikePrice();
						// The stored strike is divided by 100 with integer division for display,
						// so 1825050 becomes 18250 and the remainder is dropped.
						strikePriceInt = strikePriceInt / 100;
						strikePrice = String.valueOf(strikePriceInt);
					}
					String optionType = value.getOptionType();
					String expiry = String.valueOf(value.getExpiry());
					Boolean enabled = value.isEnabled();
					String instrumentAlias = value.getInstrumentAlias();
					
					if (symbolList.contains(orderSymbol.toLowerCase()) 
							&& expiry.equals(expirySelectedString)) {
						countOfRows++;
						root1 = new TreeItem<Updater>(
								new Updater(instrumentName, orderSymbol,
										expiry, optionType, strikePrice,
										instrumentAlias, enabled, token));
						root.getChildren().add(root1);

					}

				}
				fetchCountOfRows(countOfRows);
			}
			
		}
		
	}

	/**
	 * Same as getSearchOnSymbolFileExpiry without the expiry test, so every expiry of each listed
	 * symbol is shown, unformatted.
	 */
	private void getSearchOnSymbolFile(Map<Integer, FeedRefData> map,
			String symbolFilePathValue) throws IOException {
		Path file = Paths.get(symbolFilePathValue);
		if(file == null) { 
			log.error("File not found:  " + symbolFilePathValue);
		} else {
			Set<String> symbolList = new HashSet<String>();
			int counter = 0;
			Charset charset = StandardCharsets.UTF_8;
			try (BufferedReader reader = Files.newBufferedReader(file, charset)){	
				String element = null;
				while ((element = reader.readLine()) != null) {
					symbolList.add(element.toLowerCase());
					counter++;
				}
				log.info("Number of elements in symbol list :  " + counter);
				log.info("Initiating search on symbols : " + symbolList);
				
			}
			if(counter ==0 ) {
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText("NO SYMBOLS IN FILE, ADD SYMBOLS TO SEARCH..!!");
				alert.showAndWait();
			}else { 
				for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
					Integer token = entry.getKey();
					FeedRefData value = entry.getValue();
					String instrumentName = value.getInstrumentName();
					String orderSymbol = value.getOrderSymbol();
					String strikePrice = String.valueOf(value.getStrikePrice());
					if (strikePrice != null && !strikePrice.isEmpty()) {
						int strikePriceInt = value.getStrikePrice();
						strikePriceInt = strikePriceInt / 100;
						strikePrice = String.valueOf(strikePriceInt);
					}
					String optionType = value.getOptionType();
					String expiry = String.valueOf(value.getExpiry());
					Boolean enabled = value.isEnabled();
					String instrumentAlias = value.getInstrumentAlias();
					
					if (symbolList.contains(orderSymbol.toLowerCase())) {
						countOfRows++;
						root1 = new TreeItem<Updater>(
								new Updater(instrumentName, orderSymbol,
										expiry, optionType, strikePrice,
										instrumentAlias, enabled, token));
						root.getChildren().add(root1);

					}

				}
				fetchCountOfRows(countOfRows);
			}
			
		}
		
	}

	/**
	 * For an ordinary instrument name, this shows records of that name whose expiry equals the
	 * selection or is stored as 0. For the combined choice FUTSTK+EQUITY, it shows FUTSTK records
	 * of the chosen expiry and remembers their symbols. A second pass then adds the EQUITY records
	 * of those symbols regardless of expiry. Symbols that have a FUTSTK row but no EQUITY row are
	 * only logged.
	 */
	private void getSearchOnInstrumentExpiry(Map<Integer, FeedRefData> map,
			String instrumentNameSelected, String expirySelectedString) {
		ArrayList orderSymbolList = new ArrayList();
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();

			
			if (instrumentNameSelected.equals("FUTSTK+EQUITY")
					&& instrumentName.equals("FUTSTK") 
					&& expiry.equals(expirySelectedString)) {
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType,strikePrice, instrumentAlias,
								enabled, token));

				// Keeps each symbol once, however many FUTSTK records share it.
				if (!(orderSymbolList.contains(orderSymbol))) {
					orderSymbolList.add(orderSymbol);

				}

				root.getChildren().add(root1);

			} else if (instrumentName.equals(instrumentNameSelected)
					&&(expiry.equals(expirySelectedString) || expiry.equals("0"))) {
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}
		// The second pass runs only for FUTSTK+EQUITY, since only that branch fills
		// orderSymbolList.
		if (!orderSymbolList.isEmpty()) {

			int i = 0;
			ArrayList orderSymbolList2 = new ArrayList();			
			for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
				Integer token = entry.getKey();
				FeedRefData value = entry.getValue();
				String instrumentName = value.getInstrumentName();
				String orderSymbol = value.getOrderSymbol();
				String strikePrice = String.valueOf(value.getStrikePrice());
				if (strikePrice != null && !strikePrice.isEmpty()) {
					int strikePriceInt = value.getStrikePrice();
					strikePriceInt = strikePriceInt / 100;
					strikePrice = String.valueOf(strikePriceInt);
				}
				String optionType = value.getOptionType();
				String expiry = String.valueOf(value.getExpiry());
				Boolean enabled = value.isEnabled();
				String instrumentAlias = value.getInstrumentAlias();

				if (instrumentName.equals("EQUITY")
						&& orderSymbolList.contains(orderSymbol)) {
					countOfRows++;
					i++;
					root1 = new TreeItem<Updater>(
							new Updater(instrumentName, orderSymbol, expiry,
									optionType, strikePrice, instrumentAlias,
									enabled, token));
					root.getChildren().add(root1);
					orderSymbolList2.add(orderSymbol);

				}

			}
			// i counts the EQUITY rows added. The loop below logs every FUTSTK symbol that
			// produced no EQUITY row.
			log.info("equity elements of this futstk : " + i);

			for (Object list : orderSymbolList) {
				if (!(orderSymbolList2.contains(list))) {
					log.info("list : " + list);
				}
			}

		}
		fetchCountOfRows(countOfRows);
	}

	/**
	 * Same as getSearchOnInstrumentExpiry without any expiry test. It shows every record of the
	 * chosen name or, for FUTSTK+EQUITY, every FUTSTK record plus the EQUITY records that share
	 * their symbols.
	 */
	private void getSearchOnInstrument(Map<Integer, FeedRefData> map,
			String instrumentNameSelected) {
		ArrayList orderSymbolList = new ArrayList();
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();

			if (instrumentNameSelected.equals("FUTSTK+EQUITY")
					&& instrumentName.equals("FUTSTK")) {
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));

				if (!(orderSymbolList.contains(orderSymbol))) {
					orderSymbolList.add(orderSymbol);

				}

				root.getChildren().add(root1);

			} else if (instrumentName.equals(instrumentNameSelected)) {
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}
		if (!orderSymbolList.isEmpty()) {

			int i = 0;
			ArrayList orderSymbolList2 = new ArrayList();			
			for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
				Integer token = entry.getKey();
				FeedRefData value = entry.getValue();
				String instrumentName = value.getInstrumentName();
				String orderSymbol = value.getOrderSymbol();
				String strikePrice = String.valueOf(value.getStrikePrice());
				if (strikePrice != null && !strikePrice.isEmpty()) {
					int strikePriceInt = value.getStrikePrice();
					strikePriceInt = strikePriceInt / 100;
					strikePrice = String.valueOf(strikePriceInt);
				}
				String optionType = value.getOptionType();
				String expiry = String.valueOf(value.getExpiry());
				Boolean enabled = value.isEnabled();
				String instrumentAlias = value.getInstrumentAlias();

				if (instrumentName.equals("EQUITY")
						&& orderSymbolList.contains(orderSymbol)) {
					countOfRows++;
					i++;
					root1 = new TreeItem<Updater>(
							new Updater(instrumentName, orderSymbol, expiry,
									optionType, strikePrice, instrumentAlias,
									enabled, token));
					root.getChildren().add(root1);
					orderSymbolList2.add(orderSymbol);

				}

			}
			log.info("equity elements of this futstk : " + i);
			for (Object list : orderSymbolList) {
				if (!(orderSymbolList2.contains(list))) {
					log.info("OrderSymbol not in equity but in futstk : "
							+ list);
				}
			}

		}
		fetchCountOfRows(countOfRows);
	}

	/**
	 * Matches the exact order symbol, case-sensitive, with an expiry equal to the selection or
	 * stored as 0, so a record without an expiry appears for any chosen date. The expiry is
	 * reformatted for display only after the comparison has been made.
	 */
	private void getSearch(Map<Integer, FeedRefData> map, String symbol,
			String expirySelected) throws ParseException {
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();

			if (symbol.equals(orderSymbol)
					&& (expiry.equals(expirySelected) || expiry.equals("0"))) {
				// formatExpiry turns a stored 0 into 00, since it pads with a single zero and
				// formats only eight-character values.
				expiry = formatExpiry(expiry);
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}
		fetchCountOfRows(countOfRows);
	}

	/**
	 * Like getSearch, with a strike test added: the typed text must equal the stored strike
	 * divided by 100, so typing 18250 matches a stored 1825000. A record whose strike shows as 0
	 * matches any typed strike.
	 */
	private void getSearchOnStrike(Map<Integer, FeedRefData> map,
			String symbolSelected, String expirySelected,
			String strikePriceSelected) throws ParseException {
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();

			if (symbolSelected.equals(orderSymbol)
					&& (expirySelected.equals(expiry) || expiry.equals("0"))
					&& (strikePriceSelected.equals(strikePrice)
							|| strikePrice.equals("0"))) {
				expiry = formatExpiry(expiry);
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}

		fetchCountOfRows(countOfRows);
	}

	/**
	 * Like getSearch, with an option-type test added: the type must equal the selection, and
	 * records with an empty option type match any selection.
	 */
	private void getSearchOnOption(Map<Integer, FeedRefData> map,
			String symbolSelected, String expirySelected,
			String optionSelected) throws ParseException {
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();

			if (symbolSelected.equals(orderSymbol)
					&& (expirySelected.equals(expiry) || expiry.equals("0"))
					&& (optionSelected.equals(optionType)
							|| optionType.equals(""))) {

				expiry = formatExpiry(expiry);
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}

		fetchCountOfRows(countOfRows);
	}

	/**
	 * Combines the option and strike tests of the two methods above. Every wildcard still applies
	 * (expiry 0, empty option type, strike shown as 0), so records lacking those fields also
	 * appear.
	 */
	private void getSearchOnOptionStrike(Map<Integer, FeedRefData> map,
			String symbolSelected, String expirySelected,
			String optionSelected, String strikePriceSelected)
					throws ParseException {
		for (Entry<Integer, FeedRefData> entry : map.entrySet()) {
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String expiry = String.valueOf(value.getExpiry());
			Boolean enabled = value.isEnabled();
			String instrumentAlias = value.getInstrumentAlias();
			if (symbolSelected.equals(orderSymbol)
					&& (expirySelected.equals(expiry) || expiry.equals("0"))
					&& (optionSelected.equals(optionType)
							|| optionType.equals(""))
					&& (strikePriceSelected.equals(strikePrice)
							|| strikePrice.equals("0"))) {

				expiry = formatExpiry(expiry);
				countOfRows++;
				root1 = new TreeItem<Updater>(
						new Updater(instrumentName, orderSymbol, expiry,
								optionType, strikePrice, instrumentAlias,
								enabled, token));
				root.getChildren().add(root1);
			}

		}
		fetchCountOfRows(countOfRows);
	}

	/**
	 * Pads a seven-character expiry with one leading zero, then splits the eight digits into
	 * groups of two, two and four and joins them with slashes: 5012024 becomes 05012024 and then
	 * 05/01/2024. Other lengths are returned with only the padding applied, so 0 becomes 00, and a
	 * nine-character value comes back unchanged. Eight characters that do not parse throw
	 * ParseException.
	 */
	private String formatExpiry(String expiry) throws ParseException {
		if (expiry.length() < 8) {
			expiry = "0" + expiry;
		}
		if (expiry.length() == 8) {
			DateFormat formatter = new SimpleDateFormat("ddmmyyyy");
			Date date = formatter.parse(expiry);
			SimpleDateFormat newFormat = new SimpleDateFormat("dd/mm/yyyy");
			expiry = newFormat.format(date);
		}

		return expiry;
	}

	/**
	 * The root is hidden, so getTreeItem(0) is the first result row, which saveRefData and the
	 * select-all box rely on. Columns are added in this order regardless of parameter order, which
	 * puts Instrument Alias before Enabled. The table is editable so that the check-box cells can
	 * change values.
	 */
	@SuppressWarnings("unchecked")
	private void createTreeTableView(
			TreeTableColumn<Updater, String> instrumentnamecol,
			TreeTableColumn<Updater, String> ordersymbolcol,
			TreeTableColumn<Updater, String> expirycol,
			TreeTableColumn<Updater, String> optiontypecol,
			TreeTableColumn<Updater, String> strikepricecol,
			TreeTableColumn<Updater, Boolean> enabledcol,
			TreeTableColumn<Updater, String> instrumentAlias) {
		treeTableView = new TreeTableView<Updater>(root);
		treeTableView.setShowRoot(false);
		treeTableView.setEditable(true);
		treeTableView.getColumns().addAll(instrumentnamecol, ordersymbolcol,
				expirycol, optiontypecol, strikepricecol, instrumentAlias,
				enabledcol);

		treeTableView.setPrefHeight(550);
		treeTableView.setTableMenuButtonVisible(true);
	}

	/**
	 * Each cell value is a new SimpleBooleanProperty seeded from the row's Updater, with a
	 * listener that writes changes back into that Updater; this is how a click on a check box
	 * reaches the data that Save reads. Because the property is a copy, changes made directly to
	 * the Updater, as the header check box does, appear only after refresh rebuilds the cells.
	 */
	private TreeTableColumn<Updater, Boolean> createEnabledCol() {
		TreeTableColumn<Updater, Boolean> enabledcol = new TreeTableColumn<Updater, Boolean>(
				"Enabled");
		enabledcol.setPrefWidth(100);

		enabledcol.setCellValueFactory(
				new Callback<TreeTableColumn.CellDataFeatures<Updater, Boolean>, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(
							TreeTableColumn.CellDataFeatures<Updater, Boolean> param) {
						TreeItem<Updater> treeItem = param.getValue();
						Updater conenable = treeItem.getValue();
						SimpleBooleanProperty booleanProp = new SimpleBooleanProperty(
								conenable.getEnabled());

						booleanProp.addListener(new ChangeListener<Boolean>() {
							@Override
							public void changed(
									ObservableValue<? extends Boolean> observable,
									Boolean oldValue, Boolean newValue) {
								conenable.setEnabled(newValue);
							}
						});
						return (ObservableValue<Boolean>) booleanProp;
					}
				});

		// Set the Cell Factory
		enabledcol.setCellFactory(
				new Callback<TreeTableColumn<Updater, Boolean>, TreeTableCell<Updater, Boolean>>() {
					@Override
					public TreeTableCell<Updater, Boolean> call(
							TreeTableColumn<Updater, Boolean> p) {

						CheckBoxTreeTableCell<Updater, Boolean> cell = new CheckBoxTreeTableCell<Updater, Boolean>();
						cell.setAlignment(Pos.CENTER);
						return cell;
					}
				});
		// Header check box that sets or clears the enabled flag on all countOfRows rows; the rows
		// change only in memory until Save is pressed.
		CheckBox select_all = new CheckBox();
		enabledcol.setGraphic(select_all);

		select_all.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				for (int i = 0; i < countOfRows; i++) {

					TreeItem<Updater> root1 = treeTableView.getTreeItem(i);
					Updater contract = (Updater) root1.getValue();

					if (select_all.isSelected()) {
						contract.setEnabled(true);
					} else {
						contract.setEnabled(false);

					}

				}
				// Needed because the cell properties are copies; without refresh, the boxes would
				// still show the old states.
				treeTableView.refresh();
			}
		});
		return enabledcol;
	}

	/**
	 * Read-only column: the row's Updater getter is wrapped in a ReadOnlyStringWrapper, so these
	 * cells cannot be edited, as in the other text columns below.
	 */
	private TreeTableColumn<Updater, String> createInstrumentAliasCol() {
		TreeTableColumn<Updater, String> instrumentAlias = new TreeTableColumn<Updater, String>(
				"Instrument Alias");
		instrumentAlias.setPrefWidth(160);

		instrumentAlias
				.setCellValueFactory(
						param -> new ReadOnlyStringWrapper(
								param.getValue().getValue()
										.getInstrumentAlias()));

		return instrumentAlias;
	}

	/**
	 * Shows the strike as stored in the Updater, which the searches have already divided by 100.
	 */
	private TreeTableColumn<Updater, String> createStrikePriceCol() {
		TreeTableColumn<Updater, String> strikepricecol = new TreeTableColumn<Updater, String>(
				"Strike Price");
		strikepricecol.setPrefWidth(140);
		strikepricecol.setCellValueFactory(param -> new ReadOnlyStringWrapper(
				param.getValue().getValue().getStrikePrice()));
		return strikepricecol;
	}

	private TreeTableColumn<Updater, String> createOptionTypecol() {
		TreeTableColumn<Updater, String> optiontypecol = new TreeTableColumn<Updater, String>(
				"Option Type");
		optiontypecol.setPrefWidth(100);
		optiontypecol.setCellValueFactory(param -> new ReadOnlyStringWrapper(
				param.getValue().getValue().getOptionType()));
		return optiontypecol;
	}

	/**
	 * Shows the expiry string exactly as the search stored it: formatted by getSearch and its
	 * strike and option variants, but raw for the instrument, file and enabled searches.
	 */
	private TreeTableColumn<Updater, String> createExpiryCol() {
		TreeTableColumn<Updater, String> expirycol = new TreeTableColumn<Updater, String>(
				"Expiry");
		expirycol.setPrefWidth(130);
		expirycol.setCellValueFactory(param -> new ReadOnlyStringWrapper(
				param.getValue().getValue().getExpiry()));
		return expirycol;
	}

	private TreeTableColumn<Updater, String> createOrderSymbolcol() {
		TreeTableColumn<Updater, String> ordersymbolcol = new TreeTableColumn<Updater, String>(
				"Order Symbol");
		ordersymbolcol.setPrefWidth(130);
		ordersymbolcol.setCellValueFactory(param -> new ReadOnlyStringWrapper(
				param.getValue().getValue().getOrderSymbol()));
		return ordersymbolcol;
	}

	/**
	 * The header reads Type, and the cells show the record's instrument name.
	 */
	private TreeTableColumn<Updater, String> createInstrumentnamecol() {
		TreeTableColumn<Updater, String> instrumentnamecol = new TreeTableColumn<Updater, String>(
				"Type");
		instrumentnamecol.setPrefWidth(140);
		instrumentnamecol.setCellValueFactory(param -> new ReadOnlyStringWrapper(
				param.getValue().getValue().getInstrumentName()));
		return instrumentnamecol;
	}

	/**
	 * Loads and shows the enabled records of the selected file. The count label is updated only on
	 * success; any failure is printed and logged.
	 */
	private Button createEnabledContractsSearchButton(ComboBox searchInCombo) {
		Button enabledContractsSearchButton = new Button(
				"Search All Enabled Data");
		enabledContractsSearchButton
				.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						String searchInComboValue = (String) searchInCombo
								.getValue();
						try {
							countOfRows = getEnabledContractsData(
									searchInComboValue);
							fetchCountOfRows(countOfRows);
						} catch (Exception e) {
							e.printStackTrace();
							log.info("Unable to fetch enabled Data");
						}

					}
				});
		return enabledContractsSearchButton;
	}

	/**
	 * Clears the table and the counter, then reads the selected file again with loadRefData(true)
	 * instead of using the in-memory map, and returns the new row count. Currency selects the
	 * currency manager; any other value selects the contracts/securities manager.
	 */
	private int getEnabledContractsData(String searchInComboValue)
			throws IOException {

		countOfRows = 0;
		root.getChildren().clear();
		if (searchInComboValue.equals("Currency")) {
			Map<Integer, FeedRefData> enabledMapCurr = managerCurr
					.loadRefData(true);
			printMapDataOnTreeTableView(enabledMapCurr);
		} else {
			Map<Integer, FeedRefData> enabledMap = manager.loadRefData(true);
			printMapDataOnTreeTableView(enabledMap);
		}

		return countOfRows;
	}

	/**
	 * Adds one row per map entry and counts it in countOfRows. Every row is shown as enabled
	 * without reading the record's flag, and the expiry is left unformatted.
	 */
	private void printMapDataOnTreeTableView(
			Map<Integer, FeedRefData> enabledMap) {
		for (Entry<Integer, FeedRefData> entry : enabledMap.entrySet()) {
			countOfRows++;
			Integer token = entry.getKey();
			FeedRefData value = entry.getValue();
			String instrumentName = value.getInstrumentName();
			String orderSymbol = value.getOrderSymbol();
			String strikePrice = String.valueOf(value.getStrikePrice());
			if (strikePrice != null && !strikePrice.isEmpty()) {
				int strikePriceInt = value.getStrikePrice();
				strikePriceInt = strikePriceInt / 100;
				strikePrice = String.valueOf(strikePriceInt);
			}
			String optionType = value.getOptionType();
			String instrumentAlias = value.getInstrumentAlias();
			String expiryUI = String.valueOf(value.getExpiry());

			Boolean enabled = true;
			root1 = new TreeItem<Updater>(
					new Updater(instrumentName, orderSymbol, expiryUI,
							optionType, strikePrice, instrumentAlias, enabled,
							token));

			root.getChildren().add(root1);
		}
	}

	/**
	 * Called while the field initializers run; it also sets countOfRows to zero before the text is
	 * built.
	 */
	Text createcountOfRowsTextBox() {

		countOfRows = 0;
		Text text = new Text();
		text.setText("Total Rows Fetched : " + countOfRows);
		text.setFill(Color.BLACK);
		text.setFont(Font.font("Arial", FontWeight.BOLD, 15));

		return text;
	}

	/**
	 * Formats a date as an unpadded day, a two-digit month and a four-digit year: 5 January 2024
	 * gives 5012024 and 15 January 2024 gives 15012024, the form the searches compare with each
	 * record's expiry string.
	 */
	public String dateToExpiry(LocalDate date) {
		String expiry = date.format(DateTimeFormatter.ofPattern("dMMyyyy"));
		log.info("expiry=" + expiry);
		return expiry;
	}

	/**
	 * Scales a whole-number price text by 100, so 18250 becomes 1825000. Text that is not an
	 * integer makes Integer.parseInt throw NumberFormatException, and values above 21474836
	 * overflow int and wrap to a negative number.
	 */
	public String priceToDB(String price) {
		Integer priceInt = Integer.parseInt(price);
		priceInt = priceInt * 100;
		String priceString = String.valueOf(priceInt);
		return priceString;
	}

	/**
	 * Updates the row-count text from a short-lived daemon thread that posts the change to the
	 * JavaFX thread with Platform.runLater, so the text changes only after the current event
	 * handler returns. The parameter shadows the field, so the value shown is the one passed at
	 * the call, not what countOfRows holds later. The daemon flag keeps these threads from holding
	 * the JVM open.
	 */
	void fetchCountOfRows(Integer countOfRows) {
		Task<Integer> task = new Task<Integer>() {
			@Override
			protected Integer call() throws Exception {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
				}
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						textCountOfRows
								.setText("Total Fetched Rows : " + countOfRows);

					}
				});
				return countOfRows;
			}
		};
		Thread th = new Thread(task);
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Rereads the config file into prop and rewrites the value labels of the main-page grid on the
	 * JavaFX thread, via Platform.runLater. It walks the grid's children in insertion order,
	 * remembering each name label's text and filling the following value label with that key's
	 * value. This depends on createFeedPropertyGrid adding each name before its value, and keys
	 * added to the file since start get no new row.
	 */
	void updatePropertyFileDataOnGrid() {
		Task<Integer> task = new Task<Integer>() {
			@Override
			protected Integer call() throws Exception {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
				}

				Platform.runLater(new Runnable() {
					@Override
					public void run() {

						InputStream input = null;
						try {
							input = new FileInputStream(
									NormalBroadcastPublisher.PROPERTIES_FILE_PATH);
							prop.load(input);
							String key = null;
							for (Node component : feedPropertyGridUI
									.getChildren()) {
								if (component instanceof Label) {
									// column 1 holds the property name, column 7 its value
									if (GridPane
											.getColumnIndex(component) == 1) {
										key = ((Label) component).getText();
									} else if (GridPane
											.getColumnIndex(component) == 7) {
										((Label) component).setText(
												prop.getProperty(key));
									}
								}

							}

						} catch (IOException e) {
							e.printStackTrace();
							log.info(
									"Error : Not able to read property file..!!");
						}
					}
				});
				return countOfRows;
			}
		};
		Thread th = new Thread(task);
		th.setDaemon(true);
		th.start();

	}

	/**
	 * Shared grid layout: 10-pixel gaps and 25-pixel padding on every side.
	 */
	private GridPane createCustomGrid() {
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(25, 25, 25, 25));
		return grid;
	}

	private HBox createCustomHBox() {
		HBox hb = new HBox();
		hb.setSpacing(10);
		return hb;
	}

	/**
	 * Vertical layout with 45 pixels between page sections.
	 */
	private VBox createVBox() {
		VBox vBox = new VBox();
		vBox.setSpacing(45);
		vBox.setPadding(new Insets(10, 1, 1, 10));
		return vBox;
	}

	/**
	 * Adds the label to grid at column 2, row 0; start later moves it into the search-row HBox, as
	 * with the other labels and fields below.
	 */
	Label createSymbolLabel(GridPane grid) {
		Label symbollabel = new Label("SYM");
		symbollabel.setFont(new Font("Arial", 17));
		grid.add(symbollabel, 2, 0);
		return symbollabel;
	}

	Label createExpiryLabel(GridPane grid) {
		Label expirylabel = new Label("EXP");
		expirylabel.setFont(new Font("Arial", 17));
		grid.add(expirylabel, 4, 0);
		return expirylabel;
	}

	Label createCallPutLabel(GridPane grid) {
		Label callputlabel = new Label("CP");
		callputlabel.setFont(new Font("Arial", 17));
		grid.add(callputlabel, 6, 0);
		return callputlabel;
	}

	/**
	 * Starts on today's date and is then cleared, so the picker opens empty and a search without a
	 * chosen date sees a null expiry.
	 */
	DatePicker createDatePicker(GridPane grid) {
		DatePicker datePicker = new DatePicker(LocalDate.now());
		grid.add(datePicker, 5, 0);
		datePicker.setMaxWidth(110);
		datePicker.setValue(null);
		return datePicker;
	}

	/**
	 * The empty entry lets the user clear the instrument filter. The instrument searches handle
	 * FUTSTK+EQUITY as a combined choice instead of matching it against a record's name.
	 */
	ComboBox createInstrumentNameCombo() {
		ObservableList<String> callput = FXCollections.observableArrayList(
				"EQUITY", "INDEX", "FUTIDX", "FUTSTK", "FUTSTK+EQUITY",
				"OPTCUR", "FUTCUR", "");
		ComboBox callputcombo = new ComboBox(callput);
		callputcombo.setPromptText("Instrument Name");
		return callputcombo;
	}

	/**
	 * Places the browse button and the path field in hb and fills the field with the chosen file's
	 * absolute path. showOpenDialog returns null when the dialog is cancelled, so getAbsolutePath
	 * throws, and the catch logs that no file was chosen, leaving the field as it was.
	 */
	Button createBrowseSymbolFileButton(Stage primaryStage, HBox hb,
			TextField symbolfilePathText) {
		Button browseButton = new Button("BROWSE SYMBOLS LIST FILE");
		FileChooser fileChooser = new FileChooser();
		
		hb.getChildren().addAll(browseButton, symbolfilePathText);
		
		browseButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					String filePath = fileChooser.showOpenDialog(primaryStage)
							.getAbsolutePath();
					symbolfilePathText.setText(filePath);
					symbolfilePathText.setMinWidth(300);
				} catch (Exception e) {
					log.info("No File Choosen..!! ");
				}
			}
		});
		return browseButton;
	}

	/**
	 * Defaults to the first entry, Contract/Security. Every change clears the table and zeroes the
	 * count, so Save, which picks its map from this box, never applies rows from one file to the
	 * other file's map.
	 */
	ComboBox createSearchInCombo(GridPane grid) {
		ObservableList<String> searchInList = FXCollections
				.observableArrayList("Contract/Security", "Currency");
		ComboBox<String> searchInCombo = new ComboBox<String>(searchInList);
		searchInCombo.getSelectionModel().select(0);
		searchInCombo.valueProperty()
				.addListener((observable, oldItem, newItem) -> {
					if (newItem != null) {
						root.getChildren().clear();
						countOfRows = 0;
						fetchCountOfRows(countOfRows);
					}
				});
		return searchInCombo;
	}

	/**
	 * The empty entry means no option filter; searchRefData treats an empty value as not chosen.
	 */
	ComboBox createCallPutCombo(GridPane grid) {
		ObservableList<String> callput = FXCollections.observableArrayList("CE",
				"PE", "XX", "");
		ComboBox callputcombo = new ComboBox(callput);
		grid.add(callputcombo, 7, 0);
		return callputcombo;
	}

	Label createStrikePriceLabel(GridPane grid) {
		Label strikepricelabel = new Label("STRIKE");
		strikepricelabel.setFont(new Font("Arial", 17));
		grid.add(strikepricelabel, 8, 0);
		return strikepricelabel;
	}

	/**
	 * Builds a text field whose KEY_TYPED filter discards any typed character not found in the
	 * string truefalse: t and e pass, but x is dropped. It limits single characters, not the whole
	 * word.
	 */
	private TextField createTextEnabled() {
		TextField textMultiCastIP = new TextField();
		textMultiCastIP.addEventFilter(KeyEvent.KEY_TYPED,
				new EventHandler<KeyEvent>() {
					@Override
					public void handle(KeyEvent keyEvent) {
						if (!("truefalse")
								.contains(keyEvent.getCharacter())) {
							keyEvent.consume();
						}
					}
				});

		return textMultiCastIP;
	}

	/**
	 * Same filter approach, letting through only digits and the dot.
	 */
	private TextField createTextIP() {
		TextField texttickWriterEnabled = new TextField();
		texttickWriterEnabled.addEventFilter(KeyEvent.KEY_TYPED,
				new EventHandler<KeyEvent>() {
					@Override
					public void handle(KeyEvent keyEvent) {
						if (!("0123456789.")
								.contains(keyEvent.getCharacter())) {
							keyEvent.consume();
						}
					}
				});

		return texttickWriterEnabled;
	}

	/**
	 * Clears every search input: the option combo is set to its empty entry, the instrument combo
	 * to null, and the table itself is left as it is.
	 */
	private Button createResetButton(TextField symbolText,
			DatePicker datePicker, ComboBox callputcomboValue,
			ComboBox instrumentNamecomboValue, TextField strikePriceText,
			TextField symbolfilePathText) {
		Button resetButton = new Button("Reset All Fields");
		resetButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				symbolText.clear();
				datePicker.setValue(null);
				callputcomboValue.setValue("");
				instrumentNamecomboValue.setValue(null);
				strikePriceText.setText("");
				symbolfilePathText.setText("");
			}
		});
		return resetButton;
	}

	/**
	 * Offers every distinct order symbol from both files as ControlsFX autocompletion suggestions.
	 * The list is built once, from the maps loaded at construction, so symbols added by a later
	 * regeneration are not suggested.
	 */
	TextField createSymbolText(GridPane grid) throws SQLException, IOException {
		ObservableList data = FXCollections.observableArrayList();
		int countOfUniqueSymbols = 0;
		data = putSymbolsInDataList(map, data);
		data = putSymbolsInDataList(mapCurr, data);
		log.info("count of unique symbols :  " + data.size());

		TextField symboltext = new TextField();
		TextFields.bindAutoCompletion(symboltext, data);
		symboltext.setMaxWidth(110);
		grid.add(symboltext, 3, 0);
		return symboltext;
	}

	/**
	 * Appends each order symbol not already present and returns data itself, so after both calls
	 * data holds every symbol once.
	 */
	private ObservableList putSymbolsInDataList(Map<Integer, FeedRefData> map,
			ObservableList data) {
		int countOfUniqueSymbols = 0;
		for (FeedRefData refData : map.values()) {
			String symbol = refData.getOrderSymbol();
			if (data.contains(symbol)) {
				continue;
			} else {
				data.add(symbol);
			}
		}
		return data;
	}

	/**
	 * Suggests each distinct strike from both files, divided by 100 as in the table; like the
	 * symbol list, it is built only once.
	 */
	TextField createStrikePriceText(GridPane grid)
			throws SQLException, IOException {
		ObservableList data = FXCollections.observableArrayList();
		data = putStrikePriceInDataList(map, data);
		data = putStrikePriceInDataList(mapCurr, data);
		TextField strikePriceText = new TextField();
		TextFields.bindAutoCompletion(strikePriceText, data);
		strikePriceText.setMaxWidth(90);
		grid.add(strikePriceText, 9, 0);
		return strikePriceText;
	}

	private ObservableList putStrikePriceInDataList(
			Map<Integer, FeedRefData> map, ObservableList data) {
		for (FeedRefData refData : map.values()) {
			String strike = String.valueOf(refData.getStrikePrice() / 100);
			if (data.contains(strike)) {
				continue;
			} else {
				data.add(strike);
			}
		}
		return data;
	}

	/**
	 * Each call rereads the whole contracts/securities file through manager and returns a new map,
	 * using false where getEnabledContractsData passes true; it is used at construction and after
	 * FO_Cash generation.
	 */
	public Map<Integer, FeedRefData> getMap() {
		return manager.loadRefData(false);
	}

	public Map<Integer, FeedRefData> getMapCurr() {
		return managerCurr.loadRefData(false);
	}

	/**
	 * Assigns the field as a side effect and returns the same object, which the field initializer
	 * then stores again. It reads refDataCurrFilePath, so that path must be set before the field
	 * initializers reach this call.
	 */
	private FeedRefDataManager getManagerCurr() {
		managerCurr = new FeedRefDataManager();
		managerCurr.setRefDataFile(refDataCurrFilePath);
		return managerCurr;
	}

	/**
	 * Same pattern for the contracts/securities manager, reading refDataFilePath.
	 */
	private FeedRefDataManager getManager() {
		manager = new FeedRefDataManager();
		manager.setRefDataFile(refDataFilePath);
		return manager;
	}
}
