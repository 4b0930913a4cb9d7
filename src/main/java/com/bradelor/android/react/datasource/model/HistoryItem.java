/*
 * Converts between three stored record kinds (exchange trades, exchange transfers and wallet
 * transfers) and one flat record shape. Each source constructor fills the shared fields and tags
 * the item with a category and a record type string. Each store method goes the other way: it
 * looks up a row by account id and unique id, creates one if none is found, overwrites its fields
 * and saves it. The store methods return 1 only for a newly created row, so callers can sum them
 * to count new imports. Times travel as fractional seconds since the epoch in a Double.
 */
package com.bradelor.android.react.datasource.model;

import android.text.TextUtils;

import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.dbflow.structure.ExchangeTransfer;
import com.bradelor.android.dbflow.structure.WalletTransfer;
import com.bradelor.android.react.utils.PortfolioUtils;

import java.math.BigDecimal;
import java.util.Date;

public class HistoryItem {
    public String accountCategory;
    public String accountType;
    public Integer accountId;
    public String recordType;
    public Integer recordId;
    /**
     * Used together with accountId by the store methods to find an existing row to update.
     */
    public String recordUniqueId;
    public String baseCurrency;
    public String targetCurrency;
    public String slug;
    public BigDecimal unitPrice;
    public BigDecimal size;
    public BigDecimal commission;
    public String commissionCurrency;
    public String commissionSlug;
    public String memo;
    /**
     * Fractional seconds since the epoch. The constructors write 0 when the source time is null,
     * while the store methods turn only a null item time into a null Date.
     */
    public Double time;
    public Boolean fromAPI;
    /**
     * Transfer constructors always set true, and the trade constructor defaults to false unless
     * the source carries a value.
     */
    public Boolean balanceDeduction;

    /**
     * Leaves every field null. The store methods need size to be non-null before they are called.
     */
    public HistoryItem() {
    }

    public HistoryItem(ExchangeTransaction transaction) {
        this.accountCategory = "exchange";
        this.accountType = transaction.exchangeCode;
        // An id of 0 or less leaves accountId null rather than storing a non-positive id.
        if (transaction.exchangeId > 0) {
            this.accountId = transaction.exchangeId;
        }
        // Only "buy" maps back to isBuy in storeExchangeTransaction, so any other record type
        // string stores as a sell.
        this.recordType = transaction.isBuy ? "buy" : "sell";
        this.recordId = transaction.id;
        this.recordUniqueId = transaction.transactionId;
        this.baseCurrency = transaction.baseCurrency;
        this.targetCurrency = transaction.targetCurrency;
        this.unitPrice = transaction.unitPrice;
        this.size = transaction.quantity;
        this.commission = transaction.commission;
        this.commissionCurrency = transaction.commissionCurrency;
        this.commissionSlug = "";
        this.memo = transaction.memo;
        // Milliseconds divided by 1000.0 give fractional seconds, so 1500 ms becomes 1.5. A
        // missing time becomes 0, not null.
        this.time = (transaction.time == null) ? 0 : transaction.time.getTime() / 1000.0d;
        this.fromAPI = transaction.fromAPI;
        this.balanceDeduction = false;
        // A null source flag keeps the false default set just above.
        if (transaction.balanceDeduction != null) {
            this.balanceDeduction = transaction.balanceDeduction;
        }
    }

    /**
     * Transfers have no base currency, unit price or slug, and the transferred coin goes into
     * targetCurrency.
     */
    public HistoryItem(ExchangeTransfer transfer) {
        this.accountCategory = "exchange";
        this.accountType = transfer.exchangeCode;
        if (transfer.exchangeId > 0) {
            this.accountId = transfer.exchangeId;
        }
        // The store methods read back only "deposit" as inbound, so any other record type stores
        // as outbound.
        this.recordType = transfer.isIn ? "deposit" : "withdraw";
        this.recordId = transfer.id;
        this.recordUniqueId = transfer.transferId;
        this.targetCurrency = transfer.coin;
        this.size = transfer.amount;
        this.commission = transfer.commission;
        this.commissionCurrency = transfer.commissionCurrency;
        this.commissionSlug = "";
        this.memo = transfer.memo;
        this.time = (transfer.time == null) ? 0 : transfer.time.getTime() / 1000.0d;
        this.fromAPI = transfer.fromAPI;
        this.balanceDeduction = true;
    }

    /**
     * Same mapping as the exchange transfer constructor, but tagged "wallet", keyed by wallet id,
     * and carrying the coin slug.
     */
    public HistoryItem(WalletTransfer transfer) {
        this.accountCategory = "wallet";
        this.accountType = transfer.walletCode;
        if (transfer.walletId > 0) {
            this.accountId = transfer.walletId;
        }
        this.recordType = transfer.isIn ? "deposit" : "withdraw";
        this.recordId = transfer.id;
        this.recordUniqueId = transfer.transferId;
        this.targetCurrency = transfer.coin;
        this.slug = transfer.slug;
        this.size = transfer.amount;
        this.commission = transfer.commission;
        this.commissionCurrency = transfer.commissionCurrency;
        this.commissionSlug = "";
        this.memo = transfer.memo;
        this.time = (transfer.time == null) ? 0 : transfer.time.getTime() / 1000.0d;
        this.fromAPI = transfer.fromAPI;
        this.balanceDeduction = true;
    }

    // Returns 1 when a new record was created, 0 when an existing one was updated or nothing was stored.
    public int storeExchangeTransaction(String digitGroupingSymbol, String digitAfterDecimal,
                                        boolean overwrite, Date createdAt) {
        int imported = 0;
        // Nothing is stored unless both currencies are non-empty and the unit price is present and
        // above zero. A price of 0 returns 0 with no save. size must be non-null, since it is
        // unboxed below without a check.
        if (!TextUtils.isEmpty(this.baseCurrency) && !TextUtils.isEmpty(this.targetCurrency)
                && (this.unitPrice != null) && !(this.unitPrice.doubleValue() <= 0)) {
            // A found row has its fields overwritten below and the method returns 0. Only a miss
            // creates a row.
            ExchangeTransaction transaction =
                    PortfolioUtils.queryExchangeTransactionByUniqueId(this.accountId, this.recordUniqueId);
            if (transaction == null) {
                transaction = new ExchangeTransaction();
                // Exchange id, unique id and creation time are set only on new rows, so an update
                // never changes them.
                if ((this.accountId != null) && (this.accountId > 0)) {
                    transaction.exchangeId = this.accountId;
                }
                transaction.transactionId = this.recordUniqueId;
                transaction.createdAt = createdAt;
                imported = 1;
            }
            transaction.exchangeCode = this.accountType;
            transaction.baseCurrency = this.baseCurrency;
            transaction.targetCurrency = this.targetCurrency;
            transaction.isBuy = "buy".equals(this.recordType);
            // Each amount is passed through doubleValue and then parseDoubleValue with the
            // caller's grouping and decimal symbols, so it passes through double precision.
            transaction.unitPrice = PortfolioUtils.parseDoubleValue(this.unitPrice.doubleValue(),
                    digitGroupingSymbol, digitAfterDecimal);
            transaction.quantity = PortfolioUtils.parseDoubleValue(this.size.doubleValue(),
                    digitGroupingSymbol, digitAfterDecimal);
            // A null commission stays null instead of being parsed.
            transaction.commission = (this.commission == null) ? null
                    : PortfolioUtils.parseDoubleValue(this.commission.doubleValue(),
                    digitGroupingSymbol, digitAfterDecimal);
            transaction.commissionCurrency = this.commissionCurrency;
            // Seconds go back to milliseconds, truncated by the long cast, so 1.5 becomes 1500 ms.
            transaction.time = (this.time == null) ? null : new Date((long) (this.time * 1000));
            // With overwrite set, the row is always marked as from the API. Otherwise the item's
            // own flag is kept, and a missing flag counts as false.
            transaction.fromAPI = overwrite || Boolean.TRUE.equals(this.fromAPI);
            // Unlike fromAPI, this flag is copied as is, with no default applied.
            transaction.balanceDeduction = this.balanceDeduction;
            // The same save call is used for both a new row and a found row.
            transaction.save();
        }
        return imported;
    }

    // Returns 1 when a new record was created, 0 otherwise.
    public int storeExchangeTransfer(String digitGroupingSymbol, String digitAfterDecimal,
                                     boolean overwrite, Date createdAt) {
        int imported = 0;
        // Only a non-empty targetCurrency is required, with no price check. size must still be
        // non-null for the amount below.
        if (!TextUtils.isEmpty(this.targetCurrency)) {
            ExchangeTransfer transfer =
                    PortfolioUtils.queryExchangeTransferByUniqueId(this.accountId, this.recordUniqueId);
            if (transfer == null) {
                transfer = new ExchangeTransfer();
                if ((this.accountId != null) && (this.accountId > 0)) {
                    // As with trades, the owning id and the unique id are fixed only when the row
                    // is first created.
                    transfer.exchangeId = this.accountId;
                }
                transfer.transferId = this.recordUniqueId;
                transfer.createdAt = createdAt;
                imported = 1;
            }
            transfer.exchangeCode = this.accountType;
            transfer.coin = this.targetCurrency;
            transfer.isIn = "deposit".equals(this.recordType);
            transfer.amount = PortfolioUtils.parseDoubleValue(this.size.doubleValue(), digitGroupingSymbol,
                    digitAfterDecimal);
            transfer.commission = (this.commission == null) ? null
                    : PortfolioUtils.parseDoubleValue(this.commission.doubleValue(),
                    digitGroupingSymbol, digitAfterDecimal);
            transfer.commissionCurrency = this.commissionCurrency;
            transfer.time = (this.time == null) ? null : new Date((long) (this.time * 1000));
            // Same rule as for trades: overwrite forces true, otherwise only an explicit TRUE
            // counts.
            transfer.fromAPI = overwrite || Boolean.TRUE.equals(this.fromAPI);
            transfer.save();
        }
        return imported;
    }

    // Returns 1 when a new record was created, 0 otherwise.
    public int storeWalletTransfer(String digitGroupingSymbol, String digitAfterDecimal,
                                   boolean overwrite, Date createdAt) {
        int imported = 0;
        // Uses the same checks as storeExchangeTransfer, but looks up and creates wallet transfer
        // rows keyed by wallet id.
        if (!TextUtils.isEmpty(this.targetCurrency)) {
            WalletTransfer transfer =
                    PortfolioUtils.queryWalletTransferByUniqueId(this.accountId, this.recordUniqueId);
            if (transfer == null) {
                transfer = new WalletTransfer();
                if ((this.accountId != null) && (this.accountId > 0)) {
                    transfer.walletId = this.accountId;
                }
                transfer.transferId = this.recordUniqueId;
                transfer.createdAt = createdAt;
                imported = 1;
            }
            transfer.walletCode = this.accountType;
            transfer.coin = this.targetCurrency;
            // The slug is copied only for wallet transfers, and may be null.
            transfer.slug = this.slug;
            transfer.isIn = "deposit".equals(this.recordType);
            transfer.amount = PortfolioUtils.parseDoubleValue(this.size.doubleValue(), digitGroupingSymbol,
                    digitAfterDecimal);
            transfer.commission = (this.commission == null) ? null
                    : PortfolioUtils.parseDoubleValue(this.commission.doubleValue(),
                    digitGroupingSymbol, digitAfterDecimal);
            transfer.commissionCurrency = this.commissionCurrency;
            transfer.time = (this.time == null) ? null : new Date((long) (this.time * 1000));
            transfer.fromAPI = overwrite || Boolean.TRUE.equals(this.fromAPI);
            transfer.save();
        }
        return imported;
    }
}
