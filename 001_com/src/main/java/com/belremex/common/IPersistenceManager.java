/*
 * Declares storage operations for securities, contracts, bhavcopy records and execution summaries.
 * Searches by symbol or token return lists, single persist and update calls report a boolean, and
 * bulk persists return nothing. Most methods declare a checked Exception, but recoverSecurities
 * and recoverContracts declare none, so implementations must deal with their own failures there.
 */
package com.belremex.common;

import com.belremex.common.event.strategy.ExecutionSummary;
import com.belremex.common.staticdata.Bhavcopy;
import com.belremex.common.staticdata.Contract;
import com.belremex.common.staticdata.Security;

import java.util.Date;
import java.util.List;

public interface IPersistenceManager {
  public List<Security> searchSecurityByOrderSymbol(String symbol) throws Exception;

  public boolean persistContract(Contract contract) throws Exception;

  public void persistContracts(List<Contract> contracts) throws Exception;

  public List<Security> searchSecurityByToken(Integer securityToken) throws Exception;

  public List<Contract> searchContractByToken(Integer contractToken) throws Exception;

  public boolean persistSecurity(Security security) throws Exception;

  public boolean updateSecurities(List<Security> securities) throws Exception;

  public void persistSecurities(List<Security> securities) throws Exception;

  public List<Security> recoverSecurities();

  public List<Contract> recoverContracts();

  public void persistBhav(List<Bhavcopy> bhavcopies) throws Exception;

  public List<ExecutionSummary> getExecutionSummary() throws Exception;

  public void persistExecutionSummary(ExecutionSummary summary) throws Exception;

  /**
   * Picks one Bhavcopy record using a CSV folder and file name together with symbol, series,
   * expiry date and trade date.
   */
  public Bhavcopy getPreviousDayBhavcopy(String csvFilePath, String csvFileName, String symbol,
      String series, Date expiryDate, Date tradeDate) throws Exception;
}
