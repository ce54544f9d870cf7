/*
 * Holds an IPv4 address range as eight separate octet fields, four for the start and four for the
 * end. Setters copy from four-element arrays, and getters build new arrays. parseAddress turns
 * dotted text into such an array, and the two text methods render each end in dotted form.
 */
package unnamed;

import java.util.StringTokenizer;

public final class IpRange
{
  public int startFirstOctet;
  public int startSecondOctet;
  public int startThirdOctet;
  public int startFourthOctet;
  
  public int endFirstOctet;
  public int endSecondOctet;
  public int endThirdOctet;
  public int endFourthOctet;
  
  /**
   * Reads only the first four entries; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public final void setStart(int[] address)
  {
    this.startFirstOctet = address[0];
    this.startSecondOctet = address[1];
    this.startThirdOctet = address[2];
    this.startFourthOctet = address[3];
  }
  
  public final void setEnd(int[] address)
  {
    this.endFirstOctet = address[0];
    this.endSecondOctet = address[1];
    this.endThirdOctet = address[2];
    this.endFourthOctet = address[3];
  }
  
  /**
   * null gives {0,0,0,0}. Fewer than four parts throws NoSuchElementException, and a non-number
   * throws NumberFormatException. Extra parts are ignored and values are not range-checked, so
   * "300.1.1.1.9" yields {300,1,1,1}.
   */
  public static int[] parseAddress(String text)
  {
    int[] address = new int[4];
    
    if (text != null)
    {
      StringTokenizer octets = new StringTokenizer(text, ".");
      
      address[0] = Integer.parseInt(octets.nextToken());
      address[1] = Integer.parseInt(octets.nextToken());
      address[2] = Integer.parseInt(octets.nextToken());
      address[3] = Integer.parseInt(octets.nextToken());
    }
    
    return address;
  }
  
  /**
   * Returns a new array on each call, so changing it leaves the range unchanged.
   */
  public final int[] getStart()
  {
    return new int[]
    {
      this.startFirstOctet, this.startSecondOctet, this.startThirdOctet, this.startFourthOctet
    };
  }
  
  public final int[] getEnd()
  {
    return new int[]
    {
      this.endFirstOctet, this.endSecondOctet, this.endThirdOctet, this.endFourthOctet
    };
  }
  
  public final String startAddressText()
  {
    return (new StringBuilder()).append(this.startFirstOctet).append('.').append(this.startSecondOctet).append('.').append(this.startThirdOctet).append('.').append(this.startFourthOctet).toString();
  }
  
  public final String endAddressText()
  {
    return (new StringBuilder()).append(this.endFirstOctet).append('.').append(this.endSecondOctet).append('.').append(this.endThirdOctet).append('.').append(this.endFourthOctet).toString();
  }
}
