/*
 * Builds portfolio views from locally stored exchange and wallet data, and writes fetched or
 * imported data back to the database. For each authorised account with a positive id, it reads the
 * newest stored balance row, drops coins with a size of zero or below, and collects that account's
 * id. History rows from three tables are then filtered against those ids and merged newest first.
 * genSummary also groups coins across accounts and passes JSON to a React Native callback, while
 * calcArchive packs accounts, balances and history for export. importAccounts, importBalances and
 * importHistoryItems each restore one part of such an archive, and the clear helpers delete an
 * account with its dependent rows inside the caller's transaction.
 */
package com.bradelor.android.react.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.dbflow.structure.Exchange;
import com.bradelor.android.dbflow.structure.ExchangeBalance;
import com.bradelor.android.dbflow.structure.ExchangeBalance_Table;
import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.dbflow.structure.ExchangeTransaction_Table;
import com.bradelor.android.dbflow.structure.ExchangeTransfer;
import com.bradelor.android.dbflow.structure.ExchangeTransfer_Table;
import com.bradelor.android.dbflow.structure.Exchange_Table;
import com.bradelor.android.dbflow.structure.Wallet;
import com.bradelor.android.dbflow.structure.WalletBalance;
import com.bradelor.android.dbflow.structure.WalletBalance_Table;
import com.bradelor.android.dbflow.structure.WalletTransfer;
import com.bradelor.android.dbflow.structure.WalletTransfer_Table;
import com.bradelor.android.dbflow.structure.Wallet_Table;
import com.bradelor.android.react.datasource.model.Account;
import com.bradelor.android.react.datasource.model.AccountAsset;
import com.bradelor.android.react.datasource.model.AccountWithSize;
import com.bradelor.android.react.datasource.model.Archive;
import com.bradelor.android.react.datasource.model.ArchiveAccount;
import com.bradelor.android.react.datasource.model.CoinAsset;
import com.bradelor.android.react.datasource.model.CoinAssetWithDistribution;
import com.bradelor.android.react.datasource.model.ExchangeCredential;
import com.bradelor.android.react.datasource.model.HistoryItem;
import com.bradelor.android.react.datasource.payload.UpdateAccount;
import com.bradelor.android.react.datasource.response.Summary;
import com.bradelor.android.utils.ExchangeUtils;
import com.bradelor.android.utils.JSONParser;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.Callback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static; shared state lives only in the database and in the CoinResource,
 * PortfolioResource and ExchangeUtils singletons.
 */
public class PortfolioUtils {
    public static final String ERROR_PAYLOAD_MISSING            = "payloadMissing";
    public static final String ERROR_PAYLOAD_INVALID            = "payloadInvalid";
    public static final String ERROR_NO_PERMISSION              = "noPermission";
    public static final String ERROR_CANCEL                     = "cancel";
    public static final String ERROR_EMPTY                      = "empty";
    public static final String ERROR_VOID                       = "void";
    public static final String ERROR_INVALID                    = "invalid";
    public static final String ERROR_METHOD_NOT_SUPPORTED       = "methodNotSupported";
    public static final String ERROR_RESP_INVALID               = "respInvalid";
    /**
     * Record types compared with HistoryItem.recordType in storeHistoryItems: buy and sell go to
     * exchange transactions, while deposit and withdraw go to exchange or wallet transfers.
     */
    public static final String RECORD_TYPE_BUY                  = "buy";
    public static final String RECORD_TYPE_SELL                 = "sell";
    public static final String RECORD_TYPE_DEPOSIT              = "deposit";
    public static final String RECORD_TYPE_WITHDRAW             = "withdraw";
    /**
     * Account categories set on every Account built here, and used to choose between the exchange
     * and wallet tables when storing and importing.
     */
    public static final String ACCOUNT_CATEGORY_EXCHANGE        = "exchange";
    public static final String ACCOUNT_CATEGORY_WALLET          = "wallet";
    /**
     * Tag for the errors logged when clearing an account or importing history.
     */
    private static final String LOG_TAG_PORTFOLIO = "coin-portfolio-to-slug";

    /**
     * Reports a portfolio summary to the callback: (false, callbackError) at once when the list is
     * null, otherwise (true, JSON) once the background work finishes. Balance reads run on the
     * calling thread, while history loading (which may also save new ids) and coin grouping run
     * inside the AsyncTask.
     */
    public static void genSummary(final List<ExchangeCredential> exchangeCredentials, final Callback callback, final String callbackError) {
        if (exchangeCredentials == null) {
            callback.invoke(false, callbackError);
            return;
        }
        final List<Integer> exchangeIds = new ArrayList<>();
        final List<Integer> walletIds = new ArrayList<>();
        final List<AccountAsset> accountAssets = new ArrayList<>();
        for (ExchangeCredential exchangeCredential : exchangeCredentials) {
            // Only accounts whose balance read returns an AccountAsset count, that is, non-null
            // accounts with an id above zero; their ids later decide which API history records
            // survive.
            Object balance = calcExchangeBalances(exchangeCredential.account);
            if (balance instanceof AccountAsset) {
                exchangeIds.add(exchangeCredential.account.accountId);
                accountAssets.add((AccountAsset) balance);
            }
        }
        for (Account account : walletAccounts()) {
            Object balance = calcWalletBalances(account);
            if (balance instanceof AccountAsset) {
                walletIds.add(account.accountId);
                accountAssets.add((AccountAsset) balance);
            }
        }
        // Resolved before the task starts and captured as a final local for doInBackground.
        final String currency = calcTargetCurrency();
        new AsyncTask<Void, Void, Summary>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Summary doInBackground(Void... params) {
                Summary summary = new Summary();
                summary.currency = currency;
                summary.accountAssets = accountAssets;
                // exchangeIds and walletIds are fully filled before execute(), so the background
                // thread reads lists that no longer change.
                summary.historyItems = fetchHistoryItems(exchangeIds, walletIds);
                // Must run after accountAssets is set, because it reads summary.accountAssets and
                // writes summary.coinAssets.
                calcCoinAssets(summary);
                return summary;
            }

            @Override
            protected void onPostExecute(Summary summary) {
                // Runs on the main thread once doInBackground returns; success is always reported
                // as true here.
                callback.invoke(true, JSONParser.toPortfolioPayloadJSON(summary, Summary.class));
            }
        }.execute();
    }

    /**
     * Collects the same accounts, balances and history as genSummary, but synchronously on the
     * calling thread and without coin grouping or currency. Uses credentials(false), so exchanges
     * whose stored credential map is empty are left out of the archive.
     */
    public static Archive calcArchive() {
        Archive archive = new Archive();
        List<Integer> exchangeIds = new ArrayList<>();
        List<Integer> walletIds = new ArrayList<>();
        List<ExchangeCredential> exchangeCredentials = credentials(false);
        List<Account> accounts = walletAccounts();
        List<ArchiveAccount> archiveAccounts = new ArrayList<>();
        List<AccountAsset> accountAssets = new ArrayList<>();
        for (ExchangeCredential exchangeCredential : exchangeCredentials) {
            Object balance = calcExchangeBalances(exchangeCredential.account);
            if (balance instanceof AccountAsset) {
                // An ArchiveAccount is added only together with a balance, so accounts, balances
                // and the ids used to filter history stay in step.
                ArchiveAccount archiveAccount = new ArchiveAccount(exchangeCredential);
                archiveAccounts.add(archiveAccount);
                exchangeIds.add(exchangeCredential.account.accountId);
                accountAssets.add((AccountAsset) balance);
            }
        }
        for (Account account : accounts) {
            Object balance = calcWalletBalances(account);
            if (balance instanceof AccountAsset) {
                ArchiveAccount archiveAccount = new ArchiveAccount(account);
                archiveAccounts.add(archiveAccount);
                walletIds.add(account.accountId);
                accountAssets.add((AccountAsset) balance);
            }
        }
        archive.accounts = archiveAccounts;
        archive.balances = accountAssets;
        archive.historyItems = fetchHistoryItems(exchangeIds, walletIds);
        return archive;
    }

    /**
     * Groups coin holdings across accounts by slug into summary.coinAssets, each entry with a
     * total size and a per-account distribution.
     */
    private static void calcCoinAssets(Summary summary) {
        for (AccountAsset accountAsset : summary.accountAssets) {
            for (CoinAsset coinAsset : accountAsset.coinAssets) {
                // Fiat coins get a temporary slug so that they can be grouped too; fetchCoinAsset
                // never matches a null slug, so coins without one each get their own entry. For
                // example, USD held as 100 in one account and 50 in another both become
                // "currency_usd" and merge into one entry of size 150 with two distribution items.
                if (REAL_CURRENCIES.contains(coinAsset.coin.symbol)) {
                    coinAsset.coin.slug = CURRENCY_PREFIX + coinAsset.coin.symbol.toLowerCase();
                }
            }
        }
        List<CoinAssetWithDistribution> coinAssets = new ArrayList<>();
        for (AccountAsset accountAsset : summary.accountAssets) {
            for (CoinAsset coinAsset : accountAsset.coinAssets) {
                AccountWithSize accountWithSize = new AccountWithSize();
                accountWithSize.account = accountAsset.account;
                accountWithSize.size = coinAsset.size;
                CoinAssetWithDistribution coinAssetWithDistribution = fetchCoinAsset(coinAssets, coinAsset);
                coinAssetWithDistribution.size = coinAssetWithDistribution.size.add(coinAsset.size);
                coinAssetWithDistribution.distribution.add(accountWithSize);
            }
        }
        for (CoinAssetWithDistribution coinAsset : coinAssets) {
            // The temporary slugs are cleared again on the merged list and on every per-account
            // list, so no "currency_" slug reaches the JSON. A merged entry created from a coin
            // shares that same coin object, so the two loops partly touch the same objects.
            if (coinAsset.coin.slug != null && coinAsset.coin.slug.startsWith(CURRENCY_PREFIX)) {
                coinAsset.coin.slug = null;
            }
        }
        for (AccountAsset accountAsset : summary.accountAssets) {
            for (CoinAsset coinAsset : accountAsset.coinAssets) {
                if (coinAsset.coin.slug != null && coinAsset.coin.slug.startsWith(CURRENCY_PREFIX)) {
                    coinAsset.coin.slug = null;
                }
            }
        }
        summary.coinAssets = coinAssets;
    }

    /**
     * Returns the entry whose coin slug equals the given coin's slug, or else appends a new
     * zero-size entry with an empty distribution and returns that; either way the caller adds size
     * and distribution to the result. A null slug on the given coin never matches, so such coins
     * are never merged.
     */
    private static CoinAssetWithDistribution fetchCoinAsset(List<CoinAssetWithDistribution> coinAssets, CoinAsset coinAsset) {
        for (CoinAssetWithDistribution c : coinAssets) {
            if (c.coin != null && c.coin.slug != null && c.coin.slug.equals(coinAsset.coin.slug)) {
                return c;
            }
        }
        CoinAssetWithDistribution coinAssetWithDistribution = new CoinAssetWithDistribution();
        coinAssetWithDistribution.coin = coinAsset.coin;
        coinAssetWithDistribution.size = new BigDecimal(0);
        coinAssetWithDistribution.distribution = new ArrayList<>();
        coinAssets.add(coinAssetWithDistribution);
        return coinAssetWithDistribution;
    }

    /**
     * Picks the display currency: the saved setting when it is non-empty, otherwise the default
     * locale's currency code if CoinResource lists it, otherwise USD.
     */
    private static String calcTargetCurrency() {
        String targetCurrency = CoinResource.getInstance().getSettingCurrency();
        if (TextUtils.isEmpty(targetCurrency)) {
            // Currency.getInstance throws when the locale's country is not a supported ISO 3166
            // code. The exception is swallowed and targetCurrency keeps the value from the
            // setting, so only the list check below decides whether USD is used.
            try {
                targetCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            } catch (Exception e) {
            }
            if (!CoinResource.getInstance().getCurrencyList().contains(targetCurrency)) {
                // default currency is USD
                targetCurrency = "USD";
            }
        }
        return targetCurrency;
    }

    /**
     * Returns null for a missing account or an id of zero or less; otherwise returns an
     * AccountAsset holding the coins from the newest ExchangeBalance row. With no row or empty
     * data, the coin list is empty rather than null.
     */
    private static Object calcExchangeBalances(Account account) {
        if (account == null || account.accountId <= 0) return null;

        AccountAsset accountAsset = new AccountAsset();
        List<CoinAsset> coinAssets = new ArrayList<>();
        ExchangeBalance exchangeBalance = queryLatestExchangeBalance(account.accountId);
        if (exchangeBalance != null && !TextUtils.isEmpty(exchangeBalance.data)) {
            coinAssets = JSONParser.parsePortfolioPayload(exchangeBalance.data, new TypeToken<ArrayList<CoinAsset>>() {
            }.getType());
            if (coinAssets != null) {
                // Walks backwards so that removing index i does not shift entries still to be
                // checked; coins of size zero or below are dropped, so sizes [2, 0, -1, 5] leave
                // [2, 5].
                for (int i = coinAssets.size() - 1; i >= 0; i--) {
                    if (coinAssets.get(i).size.doubleValue() <= 0) {
                        coinAssets.remove(i);
                    }
                }
            }
        }
        accountAsset.account = account;
        accountAsset.coinAssets = coinAssets;
        return accountAsset;
    }

    /**
     * Same as calcExchangeBalances, but reads the newest WalletBalance row for the wallet id.
     */
    private static Object calcWalletBalances(Account account) {
        if (account == null || account.accountId <= 0) return null;

        AccountAsset accountAsset = new AccountAsset();
        List<CoinAsset> coinAssets = new ArrayList<>();
        WalletBalance exchangeBalance = queryLatestWalletBalance(account.accountId);
        if (exchangeBalance != null && !TextUtils.isEmpty(exchangeBalance.data)) {
            coinAssets = JSONParser.parsePortfolioPayload(exchangeBalance.data, new TypeToken<ArrayList<CoinAsset>>() {
            }.getType());
            if (coinAssets != null) {
                for (int i = coinAssets.size() - 1; i >= 0; i--) {
                    if (coinAssets.get(i).size.doubleValue() <= 0) {
                        coinAssets.remove(i);
                    }
                }
            }
        }
        accountAsset.account = account;
        accountAsset.coinAssets = coinAssets;
        return accountAsset;
    }

    /**
     * Turns every wallet that PortfolioResource reports as authorised into a wallet-category
     * Account, using the wallet's id, code, alias and address.
     */
    private static List<Account> walletAccounts() {
        List<Account> accounts = new ArrayList<>();
        List<Wallet> wallets = PortfolioResource.getInstance().getAuthedWallets();
        for (Wallet wallet : wallets) {
            Account account = new Account();

            account.accountCategory = ACCOUNT_CATEGORY_WALLET;
            account.accountId = wallet.id;
            account.accountType = wallet.code;
            account.alias = wallet.alias;
            account.walletAddress = wallet.address;

            accounts.add(account);
        }
        return accounts;
    }

    /**
     * Loads all exchange transactions, exchange transfers and wallet transfers, and returns the
     * ones to show, newest first. API records survive only when their account id is in the given
     * lists; manual records are kept even when their account is not.
     */
    private static List<HistoryItem> fetchHistoryItems(List<Integer> exchangeIds, List<Integer> walletIds) {
        List<HistoryItem> historyItems = new ArrayList<>();
        List<ExchangeTransaction> exchangeTransactions = queryExchangeTransactions();
        for (ExchangeTransaction transaction : exchangeTransactions) {
            if (transaction != null) {
                // Manual records without an id get a random UUID, which is saved so later loads
                // see the same id. The save runs before the account id check, so the stored account
                // id is kept.
                if (!transaction.fromAPI && TextUtils.isEmpty(transaction.transactionId)) {
                    transaction.transactionId = UUID.randomUUID().toString();
                    transaction.save();
                }
                // With exchangeIds [3], an API record for exchange 5 is reset to 0 and skipped,
                // while a manual record for exchange 5 is kept and shown with id 0.
                if (!exchangeIds.contains(transaction.exchangeId)) {
                    transaction.exchangeId = 0;
                }
                if (transaction.exchangeId > 0 || !transaction.fromAPI) {
                    historyItems.add(new HistoryItem(transaction));
                }
            }
        }

        List<ExchangeTransfer> exchangeTransfers = queryExchangeTransfers();
        for (ExchangeTransfer transfer : exchangeTransfers) {
            if (transfer != null) {
                // Exchange transfers follow the same rules as transactions: a manual one without
                // an id gets a saved UUID, an exchange id not in the list becomes 0, and only
                // manual ones survive that reset.
                if (!transfer.fromAPI && TextUtils.isEmpty(transfer.transferId)) {
                    transfer.transferId = UUID.randomUUID().toString();
                    transfer.save();
                }
                if (!exchangeIds.contains(transfer.exchangeId)) {
                    transfer.exchangeId = 0;
                }
                if (transfer.exchangeId > 0 || !transfer.fromAPI) {
                    historyItems.add(new HistoryItem(transfer));
                }
            }
        }

        List<WalletTransfer> walletTransfers = queryWalletTransfers();
        for (WalletTransfer transfer : walletTransfers) {
            if (transfer != null) {
                // Wallet transfers use the same rules, with walletIds deciding which wallet ids
                // are kept.
                if (!transfer.fromAPI && TextUtils.isEmpty(transfer.transferId)) {
                    transfer.transferId = UUID.randomUUID().toString();
                    transfer.save();
                }
                if (!walletIds.contains(transfer.walletId)) {
                    transfer.walletId = 0;
                }
                if (transfer.walletId > 0 || !transfer.fromAPI) {
                    historyItems.add(new HistoryItem(transfer));
                }
            }
        }

        // Each query is already sorted by time descending, but the three lists are appended one
        // after another, so a sort across all of them is needed for one newest-first order; fewer
        // than two items need no sort.
        if (historyItems.size() > 1) {
            Collections.sort(historyItems, (item1, item2) -> {
                if(item1 == null || item2 == null){
                    return 0;
                }
                return item2.time.compareTo(item1.time);
            });
        }
        return historyItems;
    }

    /**
     * Sums the row counts of five tables and reports whether any row exists; the balance tables
     * are not counted, so balances alone give false.
     */
    public static boolean hasDataInDB() {
        long count = (SQLite.selectCountOf()
                .from(Exchange.class)
                .count() +
                SQLite.selectCountOf()
                        .from(Wallet.class)
                        .count() +
                SQLite.selectCountOf()
                        .from(ExchangeTransfer.class)
                        .count() +
                SQLite.selectCountOf()
                        .from(WalletTransfer.class)
                        .count() +
                SQLite.selectCountOf()
                        .from(ExchangeTransaction.class)
                        .count());
        return count > 0;
    }

    /**
     * JSON of all supported authorised exchanges with their credential fields, including exchanges
     * whose credential map is empty.
     */
    public static String exchangeCredentials() {
        return JSONParser.toExchangeCredentialJSON(credentials(true));
    }

    /**
     * Lists an ExchangeCredential with a filled Account for each authorised exchange that is
     * non-null, whose code is marked supportAssets in ExchangeUtils, and whose stored credential
     * map is non-null. An empty credential map is kept only when includeEmptyCredential is true.
     */
    private static List<ExchangeCredential> credentials(boolean includeEmptyCredential) {
        List<Exchange> exchanges = PortfolioResource.getInstance().getAuthedExchanges();
        ArrayList<HashMap<String, String>> supportedExchangeList = new ArrayList<>(ExchangeUtils.getInstance().getExchanges());
        List<ExchangeCredential> credentials = new ArrayList<>();
        Account account;
        ExchangeCredential exchangeCredential;
        Map<String, String> credential;
        for (Exchange exchange : exchanges) {
            // Because of short-circuiting, the credential lookup runs only for supported
            // exchanges, and the assignment inside the condition gives credential its value for
            // the lines below.
            if (exchange != null
                    && isSupportAsset(exchange.code, supportedExchangeList)
                    && (credential = PortfolioResource.getInstance().getAccountCredential(exchange.id, exchange.code)) != null) {
                exchangeCredential = new ExchangeCredential();
                exchangeCredential.fields = credential;
                if (includeEmptyCredential || !credential.isEmpty()) {
                    account = new Account();

                    account.accountCategory = ACCOUNT_CATEGORY_EXCHANGE;
                    account.accountType = exchange.code;
                    account.accountId = exchange.id;
                    account.alias = exchange.alias;
                    account.walletAddress = null;

                    exchangeCredential.account = account;
                    credentials.add(exchangeCredential);
                }
            }
        }

        return credentials;

    }

    /**
     * Serialises the accounts shown as authorised: supported exchanges with a non-empty credential
     * map, followed by all authorised wallets. Exchange accounts built here get no accountId,
     * unlike those from credentials, while wallet accounts keep theirs.
     */
    static String authedAccounts() {
        List<Exchange> exchanges = PortfolioResource.getInstance().getAuthedExchanges();
        ArrayList<HashMap<String, String>> supportedExchangeList = new ArrayList<>(ExchangeUtils.getInstance().getExchanges());
        List<Account> accounts = new ArrayList<>();
        Account account;
        Map<String, String> credential;
        for (Exchange exchange : exchanges) {
            if (exchange != null
                    && isSupportAsset(exchange.code, supportedExchangeList)
                    && (credential = PortfolioResource.getInstance().getAccountCredential(exchange.id, exchange.code)) != null
                    && !credential.isEmpty()) {
                account = new Account();

                account.accountCategory = ACCOUNT_CATEGORY_EXCHANGE;
                account.accountType = exchange.code;
                account.alias = exchange.alias;
                account.walletAddress = null;

                accounts.add(account);
            }
        }
        accounts.addAll(walletAccounts());

        // If Gson throws, an empty JSON array is returned instead of propagating the exception.
        try {
            return new Gson().toJson(accounts, new TypeToken<ArrayList<Account>>() {
            }.getType());
        } catch (Exception e) {
            return "[]";
        }
    }

    /**
     * The first list entry whose "code" equals exchangeCode decides the result. Its
     * "supportAssets" value goes through Boolean.parseBoolean, so only a case-insensitive "true"
     * gives true and a missing value gives false; no matching entry also gives false.
     */
    private static boolean isSupportAsset(String exchangeCode, List<HashMap<String, String>> exchanges) {
        for (HashMap<String, String> exchange : exchanges) {
            if (!exchangeCode.equals(exchange.get("code"))) {
                continue;
            }
            return Boolean.parseBoolean(exchange.get("supportAssets"));
        }
        return false;
    }

    /**
     * Saves a new balance row for the account, timestamped now; earlier rows stay, and readers
     * take the one with the highest id. The given list is itself trimmed of coins with size zero
     * or below, so the caller sees that change. Categories other than exchange and wallet store
     * nothing.
     */
    public static void storeBalances(Account account, List<CoinAsset> coinAssets) {
        if (coinAssets != null) {
            for (int i = coinAssets.size() - 1; i >= 0; i--) {
                if (coinAssets.get(i).size.doubleValue() <= 0) {
                    coinAssets.remove(i);
                }
            }
        }
        if (ACCOUNT_CATEGORY_EXCHANGE.equals(account.accountCategory)) {
            ExchangeBalance exchangeBalance = new ExchangeBalance();
            exchangeBalance.exchangeCode = account.accountType;
            exchangeBalance.exchangeId = account.accountId;
            exchangeBalance.data = JSONParser.toPortfolioPayloadJSON(coinAssets, new TypeToken<ArrayList<CoinAsset>>() {
            }.getType());
            exchangeBalance.time = new Date();
            exchangeBalance.save();
        } else if (ACCOUNT_CATEGORY_WALLET.equals(account.accountCategory)) {
            WalletBalance walletBalance = new WalletBalance();
            walletBalance.walletCode = account.accountType;
            walletBalance.walletId = account.accountId;
            walletBalance.data = JSONParser.toPortfolioPayloadJSON(coinAssets, new TypeToken<ArrayList<CoinAsset>>() {
            }.getType());
            walletBalance.time = new Date();
            walletBalance.save();
        }
    }

    /**
     * Stores each history item through the HistoryItem method chosen by category and record type,
     * and returns the sum of what those methods return. Exchange items accept buy, sell, deposit
     * and withdraw; wallet items accept only deposit and withdraw; any other combination is
     * skipped.
     */
    public static int storeHistoryItems(List<HistoryItem> historyItems, boolean fromAPI) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        String groupingSeparator = String.valueOf(symbols.getGroupingSeparator());
        // parseDoubleValue uses the grouping separator as a regular expression in replaceAll,
        // where a bare "." would match every character and empty the string, so it is escaped
        // here.
        if (".".equals(groupingSeparator)) {
            groupingSeparator = "\\.";
        }
        String decimalSeparator = String.valueOf(symbols.getDecimalSeparator());
        if (".".equals(decimalSeparator)) {
            decimalSeparator = "\\.";
        }
        // One timestamp is shared by every item in this batch and passed to each store call.
        Date settlementTime = new Date();
        int count = 0;
        for (HistoryItem history : historyItems) {
            if (ACCOUNT_CATEGORY_EXCHANGE.equals((history.accountCategory))) {
                if (RECORD_TYPE_BUY.equals(history.recordType) || RECORD_TYPE_SELL.equals(history.recordType)) {
                    count += history.storeExchangeTransaction(groupingSeparator, decimalSeparator, fromAPI, settlementTime);
                } else if (RECORD_TYPE_DEPOSIT.equals(history.recordType) || RECORD_TYPE_WITHDRAW.equals(history.recordType)) {
                    count += history.storeExchangeTransfer(groupingSeparator, decimalSeparator, fromAPI, settlementTime);
                }
            } else if (ACCOUNT_CATEGORY_WALLET.equals(history.accountCategory)) {
                if (RECORD_TYPE_DEPOSIT.equals(history.recordType) || RECORD_TYPE_WITHDRAW.equals(history.recordType)) {
                    count += history.storeWalletTransfer(groupingSeparator, decimalSeparator, fromAPI, settlementTime);
                }
            }
        }
        return count;
    }

    /**
     * Rounds to 10 decimal places half up, formats the value, strips grouping
     * characters by regex and turns the decimal separator into "." so BigDecimal can parse it. For
     * example, formatted text "1.234,5" with "\\." grouping and "," decimal becomes "1234.5".
     */
    public static BigDecimal parseDoubleValue(Double doubleValue, String groupingSeparator, String decimalSeparator) {
        // Rounding to 10 places half up and converting back to double limits the value to at most
        // 10 decimal places before formatting; for example, 1.23456789012345 becomes 1.2345678901.
        String formattedNum = StringUtils.formatCurrency(new BigDecimal(doubleValue).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue(), 10);
        formattedNum = formattedNum.replaceAll(groupingSeparator, "");

        // A "." decimal separator needs no replacement; any other separator is replaced literally,
        // not as a regex.
        if (!".".equals(decimalSeparator)) {
            formattedNum = formattedNum.replace(decimalSeparator, ".");
        }
        return new BigDecimal(formattedNum);
    }

    /**
     * The BigDecimal is converted to double first, so digits beyond double precision are lost
     * before the rounding above.
     */
    public static BigDecimal parseDoubleValue(BigDecimal value, String groupingSeparator, String decimalSeparator) {
        return parseDoubleValue(value.doubleValue(), groupingSeparator, decimalSeparator);
    }

    /**
     * querySingle gives null when no row has this id; the three lookups below behave the same way.
     */
    public static Exchange queryExchangeById(int exchangeId) {
        return SQLite.select().from(Exchange.class).where(Exchange_Table.id.is(exchangeId)).querySingle();
    }

    public static Wallet queryWalletById(int walletId) {
        return SQLite.select().from(Wallet.class).where(Wallet_Table.id.is(walletId)).querySingle();
    }

    public static List<Exchange> queryExchanges() {
        return SQLite.select().from(Exchange.class).queryList();
    }

    public static List<Wallet> queryWallets() {
        return SQLite.select().from(Wallet.class).queryList();
    }

    /**
     * Selects MAX(id) together with every column; SQLite fills bare columns in such an aggregate
     * query from the row holding the maximum, so this yields the balance row saved last for the
     * exchange.
     */
    private static ExchangeBalance queryLatestExchangeBalance(int exchangeId) {
        return SQLite.select(Method.max(ExchangeBalance_Table.id), Property.ALL_PROPERTY)
                .from(ExchangeBalance.class)
                .where(ExchangeBalance_Table.exchange_id.is(exchangeId))
                .querySingle();
    }

    /**
     * Uses the same max-id query as above to get the wallet's latest balance row.
     */
    private static WalletBalance queryLatestWalletBalance(int walletId) {
        return SQLite.select(Method.max(WalletBalance_Table.id), Property.ALL_PROPERTY)
                .from(WalletBalance.class)
                .where(WalletBalance_Table.wallet_id.is(walletId))
                .querySingle();
    }

    /**
     * Passing false to orderBy sorts by time descending, newest first; the two transfer queries
     * below do the same.
     */
    private static List<ExchangeTransaction> queryExchangeTransactions() {
        return SQLite.select()
                .from(ExchangeTransaction.class)
                .orderBy(ExchangeTransaction_Table.time, false)
                .queryList();
    }

    private static List<ExchangeTransfer> queryExchangeTransfers() {
        return SQLite.select()
                .from(ExchangeTransfer.class)
                .orderBy(ExchangeTransfer_Table.time, false)
                .queryList();
    }

    private static List<WalletTransfer> queryWalletTransfers() {
        return SQLite.select()
                .from(WalletTransfer.class)
                .orderBy(WalletTransfer_Table.time, false)
                .queryList();
    }

    /**
     * Matches on the account id and the unique id together, so the same unique id under another
     * exchange is not returned; the transfer lookups below follow the same pattern.
     */
    public static ExchangeTransaction queryExchangeTransactionByUniqueId(Integer exchangeId, String uniqueId) {
        return SQLite.select()
                .from(ExchangeTransaction.class)
                .where(ExchangeTransaction_Table.exchange_id.is(exchangeId))
                .and(ExchangeTransaction_Table.transaction_id.is(uniqueId))
                .querySingle();
    }

    public static ExchangeTransfer queryExchangeTransferByUniqueId(Integer exchangeId, String uniqueId) {
        return SQLite.select()
                .from(ExchangeTransfer.class)
                .where(ExchangeTransfer_Table.exchange_id.is(exchangeId))
                .and(ExchangeTransfer_Table.transfer_id.is(uniqueId))
                .querySingle();
    }

    public static WalletTransfer queryWalletTransferByUniqueId(Integer walletId, String uniqueId) {
        return SQLite.select()
                .from(WalletTransfer.class)
                .where(WalletTransfer_Table.wallet_id.is(walletId))
                .and(WalletTransfer_Table.transfer_id.is(uniqueId))
                .querySingle();
    }

    /**
     * Deletes the exchange and, when that delete reports success and the id is positive, its
     * balances, transactions and transfers, all in one transaction on databaseWrapper. Any
     * exception is logged and false is returned; because setTransactionSuccessful was not reached,
     * endTransaction in finally rolls everything back.
     */
    public static boolean clearExchangeData(Exchange exchange, DatabaseWrapper databaseWrapper) {
        databaseWrapper.beginTransaction();
        try {
            // The id is read before delete, so the dependent deletes use the value the exchange
            // had when the call began.
            int id = exchange.id;
            boolean deleted = exchange.delete(databaseWrapper);
            if (deleted && id > 0) {
                removeExchangeBalanceByExchangeId(id, databaseWrapper);
                removeExchangeTransactionByExchangeId(id, databaseWrapper);
                removeExchangeTransferByExchangeId(id, databaseWrapper);
            }
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(LOG_TAG_PORTFOLIO, e.getLocalizedMessage(), e);
            return false;
        } finally {
            databaseWrapper.endTransaction();
        }
        return true;
    }

    /**
     * Wallet counterpart of clearExchangeData: deletes the wallet, then its balances and
     * transfers, under the same transaction and rollback rules.
     */
    public static boolean clearWalletData(Wallet wallet, DatabaseWrapper databaseWrapper) {
        databaseWrapper.beginTransaction();
        try {
            int id = wallet.id;
            boolean deleted = wallet.delete(databaseWrapper);
            if (deleted && id > 0) {
                removeWalletBalanceByWalletId(id, databaseWrapper);
                removeWalletTransferByWalletId(id, databaseWrapper);
            }
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(LOG_TAG_PORTFOLIO, e.getLocalizedMessage(), e);
            return false;
        } finally {
            databaseWrapper.endTransaction();
        }
        return true;
    }

    /**
     * Returns one Exchange row with this code, or null when none matches.
     */
    public static Exchange queryExchangeByCode(String exchangeCode) {
        return SQLite.select().from(Exchange.class).where(Exchange_Table.code.is(exchangeCode)).querySingle();
    }

    /**
     * Removes only the Exchange rows with this code, immediately and outside any transaction;
     * their balances, transactions and transfers are left in place.
     */
    public static void removeExchangeByCode(String exchangeCode) {
        SQLite.delete().from(Exchange.class).where(Exchange_Table.code.is(exchangeCode)).execute();
    }

    /**
     * These helpers run on the given databaseWrapper, so they join the caller's open transaction.
     */
    private static void removeExchangeBalanceByExchangeId(int exchangeId, DatabaseWrapper databaseWrapper) {
        SQLite.delete().from(ExchangeBalance.class)
                .where(ExchangeBalance_Table.exchange_id.is(exchangeId))
                .execute(databaseWrapper);
    }

    private static void removeExchangeTransactionByExchangeId(Integer exchangeId, DatabaseWrapper databaseWrapper) {
        SQLite.delete().from(ExchangeTransaction.class)
                .where(ExchangeTransaction_Table.exchange_id.is(exchangeId))
                .execute(databaseWrapper);
    }

    private static void removeExchangeTransferByExchangeId(Integer exchangeId, DatabaseWrapper databaseWrapper) {
        SQLite.delete().from(ExchangeTransfer.class)
                .where(ExchangeTransfer_Table.exchange_id.is(exchangeId))
                .execute(databaseWrapper);
    }

    private static void removeWalletBalanceByWalletId(int walletId, DatabaseWrapper databaseWrapper) {
        SQLite.delete().from(WalletBalance.class)
                .where(WalletBalance_Table.wallet_id.is(walletId))
                .execute(databaseWrapper);
    }

    private static void removeWalletTransferByWalletId(Integer walletId, DatabaseWrapper databaseWrapper) {
        SQLite.delete().from(WalletTransfer.class)
                .where(WalletTransfer_Table.wallet_id.is(walletId))
                .execute(databaseWrapper);
    }

    /**
     * Reads all exchanges before wiping so that the caller gets the exchanges that existed, then
     * empties the seven exchange and wallet tables.
     */
    public static List<Exchange> clearAllTable() {
        List<Exchange> exchanges = SQLite.select().from(Exchange.class).queryList();
        Delete.tables(
                Exchange.class,
                ExchangeBalance.class,
                ExchangeTransaction.class,
                ExchangeTransfer.class,
                Wallet.class,
                WalletBalance.class,
                WalletTransfer.class
        );
        return exchanges;
    }

    /**
     * Restores archived accounts in three passes and returns false if validation or an exchange
     * update fails; a null list counts as success.
     */
    public static boolean importAccounts(List<ArchiveAccount> accounts) {
        if (accounts == null) {
            return true;
        }
        // Validation runs before any write, so one exchange entry with a null or empty credential
        // rejects the whole import. An exception on a single entry, such as a null entry, is
        // swallowed, and that entry goes unchecked.
        for (ArchiveAccount accountItem : accounts) {
            try {
                if (ACCOUNT_CATEGORY_EXCHANGE.equals(accountItem.accountCategory)) {
                    if (accountItem.exchangeCredential == null || accountItem.exchangeCredential.isEmpty()) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // pass
            }
        }

        // Rows are saved with their archived ids so that imported balances and history can refer
        // to them; a failure on one entry is swallowed and the rest continue.
        for (ArchiveAccount accountItem : accounts) {
            try {
                if (ACCOUNT_CATEGORY_EXCHANGE.equals(accountItem.accountCategory)) {
                    Exchange exchange = new Exchange();
                    exchange.id = accountItem.accountId;
                    exchange.code = accountItem.accountType;
                    exchange.alias = accountItem.alias;
                    exchange.save();
                } else if (ACCOUNT_CATEGORY_WALLET.equals(accountItem.accountCategory)) {
                    Wallet wallet = new Wallet();
                    wallet.id = accountItem.accountId;
                    wallet.code = accountItem.accountType;
                    wallet.alias = accountItem.alias;
                    wallet.address = accountItem.walletAddress;
                    wallet.save();
                }
            } catch (Exception e) {
                // pass
            }
        }

        // Stops at the first exchange update that fails or throws and returns false; rows saved in
        // the pass above and updates already made remain.
        try {
            for (ArchiveAccount accountItem : accounts) {
                if (ACCOUNT_CATEGORY_EXCHANGE.equals(accountItem.accountCategory)) {
                    UpdateAccount updateAccount = new UpdateAccount();
                    updateAccount.accountId = accountItem.accountId;
                    updateAccount.accountType = accountItem.accountType;
                    updateAccount.credential = accountItem.exchangeCredential;
                    if (!PortfolioResource.getInstance().updateExchangeAccount(updateAccount)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        // Wallets are refreshed once, only after all exchange updates have succeeded.
        PortfolioResource.getInstance().updateWalletAccount();

        return true;
    }

    /**
     * Stores each archived balance through storeBalances, which trims each coin list in place; an
     * entry that throws is skipped and the rest still run.
     */
    public static void importBalances(List<AccountAsset> accountAssets) {
        if (accountAssets == null) {
            return;
        }
        for (AccountAsset accountAsset : accountAssets) {
            try {
                storeBalances(accountAsset.account, accountAsset.coinAssets);
            } catch (Exception e) {
                // pass
            }
        }
    }

    /**
     * Stores archived history with fromAPI set to false; an exception stops the batch at that item
     * and is logged, not rethrown.
     */
    public static void importHistoryItems(List<HistoryItem> historyItems) {
        if (historyItems == null) {
            return;
        }
        try {
            storeHistoryItems(historyItems, false);
        } catch (Exception e) {
            LogUtils.error(LOG_TAG_PORTFOLIO, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Prefix of the temporary slugs that calcCoinAssets gives fiat coins; any slug starting with
     * it is cleared before the summary is returned.
     */
    private static final String CURRENCY_PREFIX = "currency_";
    /**
     * Symbols that calcCoinAssets treats as fiat; matching is case-sensitive, so only upper-case
     * symbols are grouped this way.
     */
    private static final List<String> REAL_CURRENCIES = Arrays.asList("USD", "JPY", "KRW", "EUR", "CAD", "GBP", "AUD", "SGD", "MYR", "PHP", "PLN", "BRL", "SEK", "NZD", "HKD", "RUB", "TRY", "MXN", "INR", "ILS", "IDR", "THB", "CLP", "CNY", "CHF", "ZAR");
}
