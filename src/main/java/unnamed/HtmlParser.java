/*
 * Tokenizes an HTML string in one forward pass into a flat array of DocPart tokens, with no tree
 * building. The tokens are text, end tags, "<?…>" and "<!…>" declarations, comments, elements with
 * attributes, and raw-content nodes. Adjacent text is merged into one TextNode, and a stray '<'
 * becomes literal text. After a tag with id 21 or 24, text runs only to that tag's own end tag.
 * For tags 22 and 23, the body is captured whole as a ScriptNode. The first meta tag carrying a
 * charset sets the inherited charset. parse stores its result in nodes and sourceLength, which
 * getText and getHtml read, and it reuses one token list, so an instance serves one parse at a
 * time.
 */
package unnamed;

import java.util.ArrayList;

public class HtmlParser extends TextSourceBase {
  /**
   * Cleared and refilled on each parse call, then copied into nodes, so its contents never outlive
   * a call.
   */
  private final ArrayList tokens;
  
  public int sourceLength;
  
  /**
   * Shared empty array, so nodes is never null before the first parse.
   */
  protected static final DocPart[] EMPTY_NODES = new DocPart[0];
  public DocPart[] nodes;
  
  public HtmlParser() {
    this.tokens = new ArrayList(1000);
    this.nodes = EMPTY_NODES;
  }
  
  public final DocPart[] parse(String source) {
    int sourceLength;
    this.sourceLength = sourceLength = source.length();
    
    ArrayList tokens;
    (tokens = this.tokens).clear();
    
    // In raw-text mode, quotedCssEndToken holds "/name" in lower case and positionScriptEnd its
    // length; a '<' then ends text only when that token follows it.
    boolean script = false;
    int positionScriptEnd = 0;
    String quotedCssEndToken = null;
    
    // loc3 is the read position and always moves past the character just tested; loc6..loc5 bound
    // the current substring; loc2 is scratch space.
    int loc2 = 0;
    int loc3 = 0;
    int loc5 = 0;
    int loc6 = 0;
    
    char value;
    while (loc3 < sourceLength) {
      // Text runs up to the next '<'; after a raw-text tag only its own end tag ends it
      if (loc3 < sourceLength && (source.charAt(loc3) != '<' || script && loc3 + positionScriptEnd < sourceLength && !quotedCssEndToken.equals(source.substring(loc3 + 1, loc3 + positionScriptEnd + 1).toLowerCase()))) {
        // Example "ab<p>": the loop reads 'a' and 'b' (loc5 becomes 2) and stops after consuming
        // '<' (loc3 is 3), giving the text "ab"; the tag name starts at loc3.
        loc5 = loc3;
        loc6 = loc3;
        while (loc3 < sourceLength && (source.charAt(loc3++) != '<' || script && loc3 + positionScriptEnd < sourceLength && !quotedCssEndToken.equals(source.substring(loc3, loc3 + positionScriptEnd).toLowerCase()))) {
          ++loc5;
        }
        
        DocPart p;
        if ((loc2 = tokens.size()) > 0 && (p = (DocPart)tokens.get(loc2 - 1)) instanceof TextNode) {
          ((TextNode)p).append(source.substring(loc6, loc5));
        }
        else {
          tokens.add(new TextNode(source.substring(loc6, loc5)));
        }
      }
      else {
        // loc3 was at a tag-opening '<'; this steps past it.
        ++loc3;
      }
      
      // Text or a lone '<' at the very end finishes the parse.
      if (loc3 >= sourceLength) {
        break;
      }
      
      // An end tag's name runs to whitespace or '>', so "</div >" gives "div" and the rest is
      // skipped through '>'; any end tag leaves raw-text mode.
      if ((value = source.charAt(loc3++)) == '/') {
        loc5 = loc3;
        loc6 = loc3;
        while (loc3 < sourceLength && (value = source.charAt(loc3++)) > 32 && value != '>') {
          ++loc5;
        }
        
        tokens.add(new HtmlTag(source.substring(loc6, loc5)));
        script = false;
        
        if (value <= 32) {
          while (loc3 < sourceLength && source.charAt(loc3++) != '>') {;}
        }
      }
      else if (loc3 < sourceLength && value == '?') {
        // Example "<?xml v?>": the token spans from the '?' after '<' through the '?' before '>',
        // giving "?xml v?".
        if ((loc2 = source.indexOf("?>", loc3 + 1)) != -1) {
          StringBuilder doctypePart = new StringBuilder(100).append(source, loc3 - 1, loc2 + 1);
          loc3 = loc2 + 2;
          tokens.add(new DocTypeParam(doctypePart.toString()));
        }
        else {
          // Without "?>", the token is collected up to the next '?', and the input is then skipped
          // through the next '>'.
          StringBuilder doctypePart = new StringBuilder(100).append(value);
          
          while (loc3 < sourceLength && (value = source.charAt(loc3++)) != '?') {
            doctypePart.append(value);
          }
          
          doctypePart.append(value);
          while (loc3 < sourceLength && source.charAt(loc3++) != '>') {;}
          
          tokens.add(new DocTypeParam(doctypePart.toString()));
        }
      }
      else if (loc3 < sourceLength && value == '!') {
        // Not a "<!--" start: a dash run, as in "<!-x>", becomes a comment, and anything else,
        // such as "<!DOCTYPE html>", becomes a declaration "!DOCTYPE html".
        if ((value = source.charAt(loc3)) != '-' || loc3 + 4 >= sourceLength || source.charAt(loc3 + 1) != '-') {
          if (value == '-') {
            while (loc3 < sourceLength && source.charAt(loc3) == '-') {++loc3;}
            
            loc5 = loc3;
            loc6 = loc3;
            
            while (loc3 < sourceLength && source.charAt(loc3++) != '>') {
              ++loc5;
            }
            
            tokens.add(new CommentNode(source.substring(loc6, loc5)));
          }
          else {
            StringBuilder bogusContent = new StringBuilder(100).append('!');
            while (loc3 < sourceLength && (value = source.charAt(loc3++)) != '>') {
              bogusContent.append(value);
            }
            tokens.add(new DocTypeParam(bogusContent.toString()));
          }
        }
        else if ((loc2 = source.indexOf("-->", loc3 + 2)) != -1) {
          String comment = source.substring(loc3 + 2, loc2);
          loc3 = loc2 + 3;
          tokens.add(new CommentNode(comment));
        }
        else if ((loc2 = source.indexOf("->", loc3 + 2)) != -1) {
          String comment = source.substring(loc3 + 2, loc2);
          loc3 = loc2 + 2;
          tokens.add(new CommentNode(comment));
        }
        else if ((loc2 = source.indexOf('>', loc3 + 2)) == -1) {
          tokens.add(new CommentNode(source.substring(loc3 + 2)));
          loc3 = sourceLength;
        }
        else {
          tokens.add(new CommentNode(source.substring(loc3 + 2, loc2)));
          loc3 = loc2 + 1;
        }
      }
      else if (value == '<' || value <= 32) {
        if ((loc2 = tokens.size()) > 0 && (tokens.get(loc2 - 1)) instanceof TextNode) {
          ((TextNode)tokens.get(loc2 - 1)).append("<");
        }
        else {
          tokens.add(new TextNode("<"));
        }
        
        --loc3;
      }
      else {
        // loc6 points at the first character of the tag name, which the previous read consumed.
        loc5 = loc3 - 1;
        loc6 = loc5++;
        
        while (loc3 < sourceLength && (value = source.charAt(loc3++)) > 32 && value != '/' && value != '>' && value != '<') {
          ++loc5;
        }
        
        Element2 element;
        tokens.add(element = new Element2(source.substring(loc6, loc5)));
        
        // Tags 21 and 24 switch on raw-text mode for the text that follows them.
        if (element.isTag(21) || element.isTag(24)) {
          quotedCssEndToken = '/' + ((EndTag)element).name.toLowerCase();
          positionScriptEnd = quotedCssEndToken.length();
          
          script = true;
        }
        
        if (value <= 32) {
          while (loc3 < sourceLength && (value = source.charAt(loc3++)) <= 32) {;}
        }
        
        // Each pass reads one attribute; the loop ends at '/', '>' or '<' or at the end of the
        // source.
        while (loc3 < sourceLength && value != '/' && value != '>' && value != '<') {
          loc5 = loc3 - 1;
          loc6 = loc5++;
          
          while (loc3 < sourceLength && (value = source.charAt(loc3++)) > 32 && value != '=' && value != '/' && value != '>' && value != '<') {
            ++loc5;
          }
          
          String attribute = source.substring(loc6, loc5);
          
          if (value <= 32) {
            while (loc3 < sourceLength && (value = source.charAt(loc3++)) <= 32) {;}
          }
          
          // A bare attribute such as "checked" is stored with a null value.
          if (value != '=') {
            element.setAttribute(attribute, null);
          }
          else {
            while (loc3 < sourceLength && (value = source.charAt(loc3++)) <= 32) {;}
            
            // "a= >" stores null; continue re-tests the loop with value '>', which ends attribute
            // parsing.
            if (value == '>') {
              element.setAttribute(attribute, null);
              continue;
            }
            
            loc5 = loc3;
            loc6 = loc3;
            
            // Unquoted value, example "a=b>": loc5 is the 'b' already read and loc6 stops before
            // '>', giving "b"; '/' stays inside, so "href=/x/" keeps "/x/".
            if (value != '\'' && value != '"') {
              --loc5;
              
              while (loc3 < sourceLength && (value = source.charAt(loc3++)) > 32 && value != '>') {
                ++loc6;
              }
              
              if (value <= 32) {
                while (loc3 < sourceLength && (value = source.charAt(loc3++)) <= 32) {;}
              }
            }
            else {
              // Quoted value: the quotes are excluded, loc6 grows once per inner character, and
              // whitespace after the closing quote is skipped.
              char quote = value;
              
              while (loc3 < sourceLength && (value = source.charAt(loc3++)) != quote) {
                ++loc6;
              }
              
              while (loc3 < sourceLength && (value = source.charAt(loc3++)) <= 32) {;}
            }
            
            element.setAttribute(attribute, source.substring(loc5, loc6));
          }
        }
        
        // After '/', the element is self-closing and its raw body is not read; after '<', loc3
        // steps back so a new tag starts there.
        boolean normal = true;
        if (value != '/') {
          if (value == '<') {
            --loc3;
          }
        }
        else {
          normal = false;
          element.selfClosing = true;
          
          while (loc3 < sourceLength && source.charAt(loc3++) != '>') {;}
        }
        
        // Meta handling: once a charset is set, later meta tags are ignored; the "charset"
        // attribute wins over http-equiv content-type.
        if (element.isTag(19)) {
          if (this.charset != null) {
            continue;
          }
          
          String charset;
          
          if ((charset = element.getAttribute("charset")) != null) {
            this.setCharset(charset);
            continue;
          }
          
          if (element.attrEquals("http-equiv", "content-type") && (charset = element.getAttribute("content")) != null) {
            // The search for '=' starts past the "charset" after ';', so another parameter's value
            // is not taken. In "text/html; charset=UTF-8" it starts at 18 and finds '=' there.
            if ((loc2 = charset.indexOf(';')) != -1 && (loc2 = charset.toLowerCase().indexOf("charset", loc2 + 1)) != -1
                && (loc2 = charset.indexOf('=', loc2 + 7)) != -1) {
              this.setCharset(charset.substring(loc2 + 1));
            }
          }
          
          continue;
        }
        
        // Only tags 22 and 23 without a self-closing slash get their body captured.
        if (!normal || !element.isTag(22) && !element.isTag(23)) {
          continue;
        }
        
        // The body starts here, before skipping, so leading whitespace and a wrapping "<!-- … -->"
        // stay in the content and only the end-tag search starts after them.
        loc2 = loc3;
        
        // skip leading whitespace and comments inside the raw content
        while (true) {
          if (loc3 < sourceLength && source.charAt(loc3) <= 32) {
            ++loc3;
            continue;
          }
          
          if (loc3 + 4 >= sourceLength || source.indexOf("<!--", loc3) != loc3 || (loc6 = source.indexOf("-->", loc3 + 4)) == -1) {
            break;
          }
          
          loc3 = loc6 + 3;
        }
        
        // The body ends at a '<' followed by '/' whose '>' lies within 12 characters and whose
        // text starts with the tag name. loc3 steps back so that end tag is tokenized next;
        // without one, the body runs to the end.
        String quote = ((EndTag)element).name.toLowerCase();
        
        while (true) {
          if (loc3 < sourceLength && source.charAt(loc3++) != '<') {
            continue;
          }
          
          if (loc3 == sourceLength) {
            break;
          }
          
          if (source.charAt(loc3) == '/' && (loc6 = source.indexOf('>', loc3)) != -1 && loc6 <= loc3 + 12 && source.substring(loc3 + 1, loc6).toLowerCase().trim().startsWith(quote)) {
            --loc3;
            break;
          }
        }
        
        // An empty body adds no node.
        if (loc2 < loc3) {
          tokens.add(new ScriptNode(element.tagId, source.substring(loc2, loc3)));
        }
      }
    }
    
    this.nodes = new DocPart[tokens.size()];
    tokens.toArray(this.nodes);
    
    return this.nodes;
  }
  
  /**
   * Joins only the text nodes, each followed by a space; call it after parse.
   */
  public String getText() {
    StringBuilder builder = new StringBuilder(this.sourceLength);
    
    for(DocPart node : this.nodes) {
      if (node instanceof TextNode) {
        node.appendPlain(builder);
        builder.append(' ');
      }
    }
    
    return builder.toString();
  }
  
  /**
   * Concatenates every token's plain form; the capacity allows two extra characters per node.
   */
  public String getHtml() {
    StringBuilder builder = new StringBuilder(this.sourceLength + this.nodes.length + this.nodes.length);
    
    for(DocPart node : this.nodes) {
      node.appendPlain(builder);
    }
    
    return builder.toString();
  }
  
  public String toString() {
    return null;
  }
}
